/*
 * Shows the institute's batches as a paged, searchable list loaded from the server. Resuming,
 * pull-to-refresh, a search-term change and the adapter's load-more all call getBatch, and all but
 * load-more first reset page to zero. The page, search and batchlist fields are shared by these
 * paths, so a reply is applied only if page and term still match what it was sent with. A
 * first-page reply replaces the list, later ones append, and an empty page stops paging.
 */
package com.gallanix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gallanix.adapter.BatchAdapter;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Batch;
import com.gallanix.model.User;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.OnLoadMoreListener;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must be an AppCompatActivity holding the searchview and action_search views, because
 * the saved context is cast to one and both views are looked up in the activity.
 */
public class BatchFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String Tag = "ExamFragment";
    Context mcontext;
    RecyclerView recyclerView;
    private BatchAdapter batchAdapter;
    private List<Batch> batchlist = new ArrayList<>();
    private DataAPI dataAPI;
    private DataShared dataShared;
    private UserShared userShared;
    private User user;
    /**
     * Next page number to request: it is sent with each call, compared again when the reply
     * arrives, and only advances after a non-empty reply.
     */
    public int page = 0;
    private String search = "";
    private PersistentSearchView mSearchView;
    private MenuItem mSearchMenuItem;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipe_refresh_layout;

    @Override
    public void onAttach(Context mcontext) {
        super.onAttach(mcontext);
        this.mcontext = mcontext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected below to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_batch, container, false);
        Utils.setBottomNavigationPostion(((AppCompatActivity) getActivity()), R.id.navigation_exam_att);
        initializeview(rootView);
        return rootView;
    }


    public void initializeview(View rootView) {
        swipe_refresh_layout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(mcontext);
        dataShared = new DataShared(mcontext);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) mcontext).setSupportActionBar(toolbar);
        mSearchView = getActivity().findViewById(R.id.searchview);
        recyclerView = rootView.findViewById(R.id.batch_recycler_view);
        // Read once per view, and every fetch takes the institute id from this copy, so user data
        // must already be stored when the screen opens.
        user=userShared.getUserData();
        batchAdapter = new BatchAdapter(mcontext, batchlist);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mcontext.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(batchAdapter);
        // Load-more keeps page and search as they are, so it asks for the page after the last
        // non-empty one under the current term.
        batchAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        getBatch(user.getUserdata().getInstituteId(),search);
                    }
                });
            }
        });
        setUpSearchView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deferred onto the swipe layout's message queue, so the reset and the indicator run after
        // the resume call has returned.
        swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                // Each return to the screen reloads from the first page, whose reply clears the
                // previously kept list.
                page=0;
                swipe_refresh_layout.setRefreshing(true);
                getBatch(user.getUserdata().getInstituteId(),search);
            }
        }
        );
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home calls the activity's back handling and still returns the superclass result. Search
        // opens only once onCreateOptionsMenu has stored the item; otherwise the item is reported
        // as unhandled.
        switch (item.getItemId()) {
            case android.R.id.home:
                ((AppCompatActivity) (mcontext)).onBackPressed();
                break;
            case R.id.action_search:
                if (mSearchMenuItem != null) {
                    openSearch();
                    return true;
                }
                return false;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        mSearchMenuItem = menu.findItem(R.id.action_search);
        super.onCreateOptionsMenu(menu, inflater);
    }



    public void openSearch() {
        // The search view opens from the on-screen position of the action item, which is found in
        // the activity.
        View menuItemView = getActivity().findViewById(R.id.action_search);
        mSearchView.setStartPositionFromMenuItem(menuItemView);
        mSearchView.openSearch();
    }


    public void setUpSearchView() {
        mSearchView.setHomeButtonListener(new PersistentSearchView.HomeButtonListener() {
            @Override
            public void onHomeButtonClick() {
               Toast.makeText(mcontext,"Menu click",Toast.LENGTH_LONG).show();
            }
        });
        mSearchView.setSearchListener(new PersistentSearchView.SearchListener() {
            @Override
            public void onSearchExit() {

            }

            @Override
            public void onSearchEditOpened() {

            }

            @Override
            public void onSearchEditClosed() {

            }

            @Override
            public boolean onSearchEditBackPressed() {
                // Back while editing cancels the edit and consumes the event; otherwise the event
                // is left unconsumed.
                if (mSearchView.isEditing()) {
                    mSearchView.cancelEditing();
                    return true;
                }
                return false;
            }

            @Override
            public void onSearchTermChanged(String term) {
                // Every term change refetches from page 0. A null or blank term becomes "", so "
                // " searches unfiltered, while a non-blank term is sent untrimmed: " math " stays
                // " math ". The change also makes any reply still in flight stale.
                if (term != null && !term.trim().isEmpty()) {
                    page=0;
                    search=term;
                    getBatch(user.getUserdata().getInstituteId(),search);
                }
                else {
                    page=0;
                    search="";
                    getBatch(user.getUserdata().getInstituteId(),search);
                }

            }

            @Override
            public void onSearch(String s) {

            }

            @Override
            public void onSearchCleared() {

            }
        });
    }


    /**
     * Requests one page using the current page field. A response to an older request (the page or
     * the search term has changed since) is dropped.
     */
    public void getBatch(String instituteId, String search) {
        swipe_refresh_layout.setRefreshing(true);
        // The body keys are institute_id, search and page. If building the body throws, the trace
        // is printed and the call still goes out.
        JSONObject object = new JSONObject();
        try {
            object.put("institute_id", instituteId);
            object.put("search", search);
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: a load-more sends page 2, so asked is 2. A term change then sets page to 0 and
        // sends again. When the first reply lands, asked is 2 but page is 0, so that reply is
        // dropped.
        final int asked = page;
        Call<JsonObject> userCall = dataAPI.getBatch(object);
        userCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Replies that arrive after detachment are ignored, since getString and the views
                // need an attached fragment.
                if (!isAdded())
                    return;
                swipe_refresh_layout.setRefreshing(false);
                try {
                    if (response.code() == 200) {
                        // The search on the left is the term this request was sent with, captured
                        // from the parameter; the right side is the field's current value.
                        if (asked != page || !search.equals(BatchFragment.this.search))
                            return; // a newer request (search or refresh) took over
                        // A first-page reply re-enables paging and empties the list, so its
                        // results replace the old ones rather than append.
                        if(page==0) {
                            batchAdapter.setMoreDataAvailable(true);
                            batchlist.clear();
                        }
                        JsonArray array = response.body().get("data").getAsJsonArray();
                        dataShared.setBatchList(array);
                        batchlist.addAll(dataShared.getBatchList());
                        // Example: page 0 returns ten batches, so page becomes 1. If page 3 later
                        // returns none, load-more is switched off and page stays 3.
                        if(dataShared.getBatchList().size()==0) {
                            batchAdapter.setMoreDataAvailable(false);
                        }
                        else
                        {
                            page++;
                        }
                        batchAdapter.notifyDataChanged();
                    } else {
                        // A non-JSON error body throws here and falls to the generic toast in the
                        // catch; a 200 reply without a data array does the same.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        if (jObjError.has("message")) {
                            showErrorDialog(getString(R.string.failed), jObjError.getString("message"));
                        } else {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }
                } catch (Exception e) {
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure clears the indicator without touching page, list or paging
                // state.
                swipe_refresh_layout.setRefreshing(false);
                Toast.makeText(mcontext, "Fail", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Errors are shown as a long toast joining title and message with ", ".
     */
    private void showErrorDialog(String title, String message) {
        Toast.makeText(mcontext,title+", "+message,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 0 under the current term.
        page=0;
        getBatch(user.getUserdata().getInstituteId(),search);
    }
}
