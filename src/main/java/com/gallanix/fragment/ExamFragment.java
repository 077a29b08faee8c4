/*
 * Lists the institute's exams page by page with search, and opens the add-exam screen from a
 * floating button. getExam is reached from onResume, pull-to-refresh, search-term changes and the
 * adapter's load-more, and the first three set page back to zero beforehand. Those paths share the
 * page, search and examList fields, so each reply is checked against the page and term it was sent
 * with before it changes the list. A reply for page 0 replaces the list, a later one appends, and
 * an empty reply turns load-more off.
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
import com.gallanix.AddExamActivity;
import com.gallanix.adapter.ExamAdapter;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Exam;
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
 * Relies on an AppCompatActivity host: the context from onAttach is cast to one in onCreateView,
 * in initializeview and for the home action, and the search view is found in the activity's
 * layout.
 */
public class ExamFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String Tag = "ExamFragment";
    Context mcontext;
    RecyclerView recyclerView;
    private ExamAdapter examAdapter;
    private List<Exam> examList = new ArrayList<>();
    private DataAPI dataAPI;
    private DataShared dataShared;
    private UserShared userShared;
    private User user;
    /**
     * Paging cursor: the page number that the next getExam call will send, which only increases
     * after a reply holding at least one exam.
     */
    public int page = 0;
    /**
     * The term sent with each request; "" means unfiltered.
     */
    private String search = "";
    private PersistentSearchView mSearchView;
    private MenuItem mSearchMenuItem;
    private FloatingActionButton fab_add_exam;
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
        // Turns on the options-menu callbacks that inflate and handle the search action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exam, container, false);
        Utils.setBottomNavigationPostion(((AppCompatActivity) mcontext), R.id.navigation_exam);
        initializeview(rootView);
        return rootView;
    }


    public void initializeview(View rootView) {
        swipe_refresh_layout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(mcontext);
        dataShared = new DataShared(mcontext);
        fab_add_exam = rootView.findViewById(R.id.fab);
        fab_add_exam.setOnClickListener(this);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) mcontext).setSupportActionBar(toolbar);
        mSearchView = getActivity().findViewById(R.id.searchview);
        recyclerView = rootView.findViewById(R.id.batch_recycler_view);
        // The user is read once here, and each getExam call takes the institute id from it.
        user=userShared.getUserData();
        examAdapter = new ExamAdapter(mcontext, examList);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mcontext.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(examAdapter);
        // Load-more reuses the current page and search unchanged, so it requests the page after
        // the last one that returned exams.
        examAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        getExam(user.getUserdata().getInstituteId(),search);
                    }
                });
            }
        });
        setUpSearchView();
    }

    @Override
    public void onResume() {
        // The runnable is queued on the swipe layout, so it runs after onResume, including the
        // super.onResume below, has returned.
        swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                // Coming back, for example after adding an exam, always restarts at page 0 so the
                // list is rebuilt.
                page=0;
                swipe_refresh_layout.setRefreshing(true);
                getExam(user.getUserdata().getInstituteId(),search);
            }
        }
        );
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home still returns the superclass result after back handling; search is handled only
        // once the menu item has been stored.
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
                // Back is consumed only while editing, after the edit is cancelled.
                if (mSearchView.isEditing()) {
                    mSearchView.cancelEditing();
                    return true;
                }
                return false;
            }

            @Override
            public void onSearchTermChanged(String term) {
                // A null or whitespace-only term is treated as no search, so "  " becomes "". A
                // real term is stored as typed, spaces included. Both branches restart at page 0,
                // which also invalidates any reply still pending.
                if (term != null && !term.trim().isEmpty()) {
                    page=0;
                    search=term;
                    getExam(user.getUserdata().getInstituteId(),search);
                }
                else {
                    search="";
                    page=0;
                    getExam(user.getUserdata().getInstituteId(),search);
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

    @Override
    public void onClick(View v) {
        // The fab opens AddExamActivity with the extra type set to "add"; other view ids are
        // ignored.
        switch (v.getId()) {
            case R.id.fab:
                Intent intent=new Intent(mcontext, AddExamActivity.class);
                intent.putExtra("type","add");
                startActivity(intent);
                break;
        }
    }

    /**
     * Loads the current page of exams. A response to an older request (the page or the search term
     * has changed since) is dropped.
     */
    public void getExam(String instituteId, String search) {
        swipe_refresh_layout.setRefreshing(true);
        JSONObject object = new JSONObject();
        try {
            // If filling the JSON body throws, the error is printed and the request is sent with
            // the keys already set.
            object.put("institute_id", instituteId);
            object.put("search", search);
            object.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: a load-more has sent page 3, then a pull-to-refresh sets page to 0 and resends.
        // The older reply carries asked 3 while page now reads 0, so it is dropped.
        final int asked = page;
        Call<JsonObject> userCall = dataAPI.getExam(object);
        userCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Stops once the fragment is detached, because getString and the views need it
                // attached.
                if (!isAdded())
                    return;
                swipe_refresh_layout.setRefreshing(false);
                try {
                    if (response.code() == 200) {
                        // The term on the left comes from the method parameter captured at send
                        // time; the right side is the field as it stands now.
                        if (asked != page || !search.equals(ExamFragment.this.search))
                            return; // a newer request (search or refresh) took over
                        // Page-0 replies reset paging and clear examList, so the new results
                        // replace the old ones.
                        if(page==0) {
                            examAdapter.setMoreDataAvailable(true);
                            examList.clear();
                        }
                        JsonArray array = response.body().get("data").getAsJsonArray();
                        // The array goes through dataShared, and the exam list read back from it
                        // is what gets appended and counted.
                        dataShared.setExamList(array);
                        examList.addAll(dataShared.getExamList());
                        // Example: page 1 returns five exams, so page becomes 2 and the next
                        // load-more asks for page 2. If page 2 returns none, paging stops and page
                        // stays 2.
                        if(dataShared.getExamList().size()==0) {
                            examAdapter.setMoreDataAvailable(false);
                        }
                        else
                        {
                            page++;
                        }
                        examAdapter.notifyDataChanged();
                    } else {
                        // A non-200 reply shows the server's message field when the error body is
                        // JSON holding one; anything unparsable lands in the catch's generic
                        // toast.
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
                // On network failure only the indicator is cleared and a short toast is shown.
                swipe_refresh_layout.setRefreshing(false);
                Toast.makeText(mcontext, "Fail", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Shows a long toast of title and message joined by ", ".
     */
    private void showErrorDialog(String title, String message) {
        Toast.makeText(mcontext,title+", "+message,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 0 with the current term.
        page=0;
        getExam(user.getUserdata().getInstituteId(),search);
    }
}
