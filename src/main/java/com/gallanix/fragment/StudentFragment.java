/*
 * Lists the stored institute's students with search, swipe refresh and load-more paging. A FAB
 * opens AddStudentActivity to add one. Every load runs through getStudent, which sends the
 * institute id, search term and page. The page it asked for decides whether the reply replaces the
 * list (page 0) or appends to it, and whether paging continues. onResume, swipe and each change of
 * search term reset to page 0 through onRefresh, and the adapter's load-more callback asks for the
 * following page.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallanix.AddStudentActivity;
import com.gallanix.adapter.StudentAdapter;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Utils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Students tab: the institute's students as a paged search list (as ExamFragment), with a FAB that
 * opens AddStudentActivity in "add" mode.
 */
public class StudentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Context saved in onAttach and used in place of getActivity for views, toasts and the
     * shared-data helpers. It is cast to AppCompatActivity, so the host must be one.
     */
    Context mcontext;
    private RecyclerView recyclerView;
    private StudentAdapter studentAdapter;
    private final List<Student> studentList = new ArrayList<>();
    private DataAPI dataAPI;
    private DataShared dataShared;
    private String instituteId;
    /**
     * Next page to request. onRefresh sets it to 0, and it advances only after a non-empty page
     * arrives.
     */
    public int page = 0;
    private String search = "";
    private PersistentSearchView mSearchView;
    private SwipeRefreshLayout swipe_refresh_layout;

    @Override
    public void onAttach(Context mcontext) {
        super.onAttach(mcontext);
        this.mcontext = mcontext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the search action is added through onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same screen shape as the exams tab: toolbar, swipe list, FAB.
        View rootView = inflater.inflate(R.layout.fragment_exam, container, false);
        Utils.setBottomNavigationPostion((AppCompatActivity) mcontext, R.id.navigation_student);
        swipe_refresh_layout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        dataShared = new DataShared(mcontext);
        // Institute id of the stored user, read once each time the view is created and sent with
        // every list request.
        instituteId = new UserShared(mcontext).getUserData().getUserdata().getInstituteId();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("Students");
        ((AppCompatActivity) mcontext).setSupportActionBar(toolbar);
        // Opens the add screen with extra "type" set to "add".
        rootView.findViewById(R.id.fab).setOnClickListener(v ->
                startActivity(new Intent(mcontext, AddStudentActivity.class).putExtra("type", "add")));
        // The search view belongs to the activity layout, so it is looked up there rather than in
        // rootView.
        mSearchView = getActivity().findViewById(R.id.searchview);
        recyclerView = rootView.findViewById(R.id.batch_recycler_view);
        studentAdapter = new StudentAdapter(mcontext, studentList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mcontext.getApplicationContext()));
        recyclerView.setAdapter(studentAdapter);
        // Posting defers the fetch until after the adapter's current callback, so the list is not
        // changed from inside it.
        studentAdapter.setLoadMoreListener(() -> recyclerView.post(this::getStudent));
        setUpSearchView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 0 each time, which also picks up students added or edited meanwhile.
        swipe_refresh_layout.post(this::onRefresh);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            mSearchView.setStartPositionFromMenuItem(getActivity().findViewById(R.id.action_search));
            mSearchView.openSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpSearchView() {
        // The home button on the search view just closes the search.
        mSearchView.setHomeButtonListener(() -> mSearchView.closeSearch());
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
                // While editing, Back is consumed to cancel the edit. Otherwise false lets normal
                // back handling continue.
                if (mSearchView.isEditing()) {
                    mSearchView.cancelEditing();
                    return true;
                }
                return false;
            }

            @Override
            public void onSearchTermChanged(String term) {
                // Null counts as empty, and the term is trimmed. Every change reloads from page 0.
                search = term == null ? "" : term.trim();
                onRefresh();
            }

            @Override
            public void onSearch(String s) {
            }

            @Override
            public void onSearchCleared() {
            }
        });
    }

    /** Loads the current page; page 0 replaces the list, an empty page stops load-more. */
    public void getStudent() {
        // The refresh spinner shows for every load, including load-more.
        swipe_refresh_layout.setRefreshing(true);
        // The page at request time, which decides replace versus append and the next page number.
        final int asked = page;
        JSONObject object = new JSONObject();
        try {
            object.put("institute_id", instituteId);
            object.put("search", search);
            object.put("page", asked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataAPI.getStudentList(object).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipe_refresh_layout.setRefreshing(false);
                try {
                    if (response.code() == 200) {
                        // A page-0 reply re-enables load-more and clears the list. Other pages
                        // append. Clearing waits for the reply, so the old rows stay visible until
                        // then.
                        if (asked == 0) {
                            studentAdapter.setMoreDataAvailable(true);
                            studentList.clear();
                        }
                        // The page's JSON array is stored in DataShared and read back as Student
                        // objects. Only this page's rows are appended.
                        dataShared.setStudentList(response.body().get("data").getAsJsonArray());
                        List<Student> rows = dataShared.getStudentList();
                        studentList.addAll(rows);
                        // For example, if page 2 returns 20 students, page becomes 3. If it
                        // returns none, load-more is switched off until the next page-0 reply.
                        if (rows.isEmpty())
                            studentAdapter.setMoreDataAvailable(false);
                        else
                            page = asked + 1;
                        studentAdapter.notifyDataChanged();
                    } else {
                        // The error body is parsed as JSON. Its "message", prefixed with the
                        // failed text, is shown when present, and the generic text is shown
                        // otherwise.
                        JSONObject error = new JSONObject(response.errorBody().string());
                        showError(error.has("message") ? getString(R.string.failed) + ", " + error.getString("message") : null);
                    }
                } catch (Exception e) {
                    // Any exception, such as an unreadable error body or a missing "data" array,
                    // ends in the generic message.
                    showError(null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only shows a toast and leaves page and list unchanged.
                swipe_refresh_layout.setRefreshing(false);
                Toast.makeText(mcontext, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null message falls back to the generic "oops, something went wrong" text, shown as a long
     * toast.
     */
    private void showError(String message) {
        if (message == null)
            message = mcontext.getString(R.string.oops) + ", " + mcontext.getString(R.string.something_went_wrong_please_try_again);
        Toast.makeText(mcontext, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefresh() {
        // Only resets the page. Clearing the list and re-enabling load-more happen when the page-0
        // reply arrives.
        page = 0;
        getStudent();
    }
}
