/*
 * Shows a paged, searchable list of video materials for the signed-in user's institute in a
 * RecyclerView. Four paths fetch data: resume, pull-to-refresh, search-term changes and the
 * adapter's load-more callback. Each calls getMaterial with the shared search and page fields.
 * Accepted responses replace or extend materialList, which the adapter reads directly. A floating
 * button opens AddVideoActivity for users whose type is not "student".
 */
package com.gallanix.fragment;

import android.content.Context;
import android.content.Intent;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gallanix.AddVideoActivity;
import com.gallanix.adapter.MaterialVideoAdapter;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Material;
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

public class VideoFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String Tag = "VideoFragment";

    /**
     * Cast to AppCompatActivity in several places, so the host activity must be one.
     */
    Context mcontext;

    RecyclerView recyclerView;

    /**
     * The adapter is built on this same list instance, so clear/addAll here change what it shows
     * once notifyDataChanged is called.
     */
    private List<Material> materialList = new ArrayList<>();
    private MaterialVideoAdapter materialVideoAdapter;
    /**
     * Current filter term; "" means no filter. In-flight responses are checked against it.
     */
    private String search = "";
    /**
     * Next page number to request. Callers reset it to 0 for a fresh list; it advances only after
     * a non-empty page is accepted.
     */
    private int page = 0;
    private DataAPI dataAPI;
    private DataShared dataShared;
    private UserShared userShared;
    private FloatingActionButton fab_add_exam;
    private SwipeRefreshLayout swipe_refresh_layout;

    private User user;

    public VideoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    public static Fragment getInstance(Bundle args) {
        Fragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private MenuItem mSearchMenuItem;
    private PersistentSearchView mSearchView;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        Utils.setBottomNavigationPostion((AppCompatActivity) mcontext, R.id.navigation_exam);
        initializeview(view);
        return view;
    }

    public void initializeview(View view) {
        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(mcontext);
        dataShared = new DataShared(mcontext);
        fab_add_exam = (FloatingActionButton) view.findViewById(R.id.fab);
        fab_add_exam.setOnClickListener(this);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) mcontext).setSupportActionBar(toolbar);
        // Looked up in the host activity's layout rather than the fragment's, so the activity must
        // contain R.id.searchview. setUpSearchView below depends on it being non-null.
        mSearchView = (PersistentSearchView) getActivity().findViewById(R.id.searchview);
        recyclerView = (RecyclerView) view.findViewById(R.id.batch_recycler_view);
        user = userShared.getUserData();
        // getUserType must be non-null here, or this throws during view creation.
        if (user.getUserType().equals("student")) {
            fab_add_exam.setVisibility(View.GONE);
        }

        materialVideoAdapter = new MaterialVideoAdapter(mcontext, materialList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mcontext.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(materialVideoAdapter);
        materialVideoAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posting queues the fetch as a later main-thread message rather than running it
                // inside the adapter's callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        getMaterial(user.getUserdata().getInstituteId(), search);
                    }
                });

            }
        });
        setUpSearchView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Queued on the view rather than run directly. Each return to this fragment reloads from
        // page 0 with the current search term.
        swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                page = 0;
                swipe_refresh_layout.setRefreshing(true);
                getMaterial(user.getUserdata().getInstituteId(), search);
            }
        });
    }

    /**
     * Home triggers the activity's back handling. The search item opens the search view only once
     * onCreateOptionsMenu has stored mSearchMenuItem; before that it returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ((AppCompatActivity) mcontext).onBackPressed();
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
        /**
         * Inflate your main menu
         */
        inflater.inflate(R.menu.menu_search, menu);
        mSearchMenuItem = menu.findItem(R.id.action_search);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void openSearch() {
        // The menu item's on-screen view is used as the start position of the search view's
        // opening animation.
        View view = getActivity().findViewById(R.id.action_search);
        mSearchView.setStartPositionFromMenuItem(view);
        mSearchView.openSearch();
    }

    public void setUpSearchView() {
        mSearchView.setHomeButtonListener(new PersistentSearchView.HomeButtonListener() {
            @Override
            public void onHomeButtonClick() {
                Toast.makeText(mcontext, "Menu click", Toast.LENGTH_LONG).show();
            }
        });
        mSearchView.setSearchListener(new PersistentSearchView.SearchListener() {
            @Override
            public void onSearchEditOpened() {

            }

            @Override
            public void onSearchEditClosed() {
            }

            @Override
            public boolean onSearchEditBackPressed() {
                // Back while editing cancels the edit and consumes the event. Otherwise false
                // leaves back handling to the default.
                if (mSearchView.isEditing()) {
                    mSearchView.cancelEditing();
                    return true;
                }
                return false;
            }

            @Override
            public void onSearchExit() {

            }

            @Override
            public void onSearchTermChanged(String term) {
                // A blank or whitespace-only term becomes "", so the field never holds whitespace.
                // Each change restarts at page 0 and sends a request immediately, one per
                // keystroke. Outdated replies are dropped in getMaterial.
                if (term != null && !term.trim().isEmpty()) {
                    search = term;
                    page = 0;
                    getMaterial(user.getUserdata().getInstituteId(), search);

                } else {
                    search = "";
                    page = 0;
                    getMaterial(user.getUserdata().getInstituteId(), search);

                }
            }

            @Override
            public void onSearch(String term) {

            }

            @Override
            public void onSearchCleared() {

            }


        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                Intent intent = new Intent(mcontext, AddVideoActivity.class);
                // The "add" value for "type" is passed to AddVideoActivity.
                intent.putExtra("type", "add");
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends institute, user, search term and the current page value; the caller sets page (0 for a
     * fresh list) before calling. A response to an older request (the page or the search term has
     * changed since) is dropped.
     */
    public void getMaterial(String instituteId, String search) {
        // The spinner is shown for every request, including load-more pages.
        swipe_refresh_layout.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("institute_id", instituteId);
            jsonObject.put("user_id", userShared.getUid());
            jsonObject.put("search", search);
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Snapshot of the page this request asks for, compared when the reply arrives.
        final int asked = page;
        Call<JsonObject> call = dataAPI.getMaterialVideo(jsonObject);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply can arrive after the fragment is detached; getString and the views
                // need it attached.
                if (!isAdded())
                    return;

                swipe_refresh_layout.setRefreshing(false);
                try {
                    if (response.code() == 200) {
                        // Here search is the method parameter, which shadows the field. For
                        // example, typing "a" then "ab" sends two page-0 requests. When the "a"
                        // reply comes back, "a" differs from the field value "ab", so that reply
                        // is discarded. The spinner was already turned off above.
                        if (asked != page || !search.equals(VideoFragment.this.search))
                            return; // a newer request (search or refresh) took over

                        // Page 0 marks a fresh list: old items are cleared and load-more is
                        // re-enabled.
                        if (page == 0) {
                            materialVideoAdapter.setMoreDataAvailable(true);
                            materialList.clear();
                        }

                        // The results are handed to dataShared, and the list it returns is what
                        // gets appended. If "data" is missing or is not an array, this throws and
                        // the generic handler below shows the error.
                        JsonArray results = response.body().get("data").getAsJsonArray();
                        dataShared.setMaterialList(results);
                        materialList.addAll(dataShared.getMaterialList());

                        // For example, if page 0 returns items, page becomes 1 and the next
                        // load-more asks for page 1. An empty page turns load-more off and leaves
                        // page unchanged.
                        if (dataShared.getMaterialList().size() == 0) {
                            materialVideoAdapter.setMoreDataAvailable(false);
                        } else {
                            page++;
                        }
                        materialVideoAdapter.notifyDataChanged();

                    } else {
                        // The error body is read as JSON and its "message" is shown when present.
                        // A non-JSON body throws and falls to the generic message.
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
                // On a network failure, page is unchanged, so the next attempt asks for the same
                // page again.
                swipe_refresh_layout.setRefreshing(false);
                Toast.makeText(mcontext, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a long toast joining title and message with a comma; no dialog is involved.
     */
    private void showErrorDialog(String title, String message) {
        Toast.makeText(mcontext, title + ", " + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 0 but keeps the current search term.
        page = 0;
        getMaterial(user.getUserdata().getInstituteId(), search);
    }
}
