/*
 * Lists the institute's materials in pages with search, using its own Retrofit callback.
 * onCreateView hides the add button for students and sets up the load-more listener. onResume,
 * swipe and a term change each reset page to 0 and call getMaterial. Each reply is checked against
 * the page and term captured when it was sent, and a mismatch drops it. Rows pass through
 * DataShared into materialList. A non-200 reply shows the server's "message" when one is present.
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

import com.gallanix.AddMaterialActivity;
import com.gallanix.adapter.MaterialAdapter;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Material;
import com.gallanix.model.User;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Utils;
import com.google.gson.JsonObject;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Materials list (as VideoFragment): paged, searchable; students download, the institute edits and deletes. */
public class MaterialFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private final List<Material> materialList = new ArrayList<>();
    private MaterialAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipe;
    private PersistentSearchView mSearchView;
    private MenuItem mSearchMenuItem;
    private DataAPI dataAPI;
    private DataShared dataShared;
    private UserShared userShared;
    private User user;
    /**
     * Set in onAttach, so it is already available when onCreateView casts it to the activity.
     */
    private Context mcontext;
    private String search = "";
    private int page = 0;

    public MaterialFragment() {
    }

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new MaterialFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_material, container, false);
        Utils.setBottomNavigationPostion((AppCompatActivity) mcontext, R.id.navigation_material);
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(mcontext);
        dataShared = new DataShared(mcontext);
        user = userShared.getUserData();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) mcontext).setSupportActionBar(toolbar);
        swipe = view.findViewById(R.id.swipe_refresh_layout);
        swipe.setOnRefreshListener(this);
        View fab = view.findViewById(R.id.fab);
        // Only the user type "student" loses the add button; every other type keeps it.
        if (user.getUserType().equals("student"))
            fab.setVisibility(View.GONE);
        // The "type" extra "add" is passed to AddMaterialActivity.
        fab.setOnClickListener(v -> startActivity(new Intent(mcontext, AddMaterialActivity.class).putExtra("type", "add")));
        recyclerView = view.findViewById(R.id.batch_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mcontext));
        adapter = new MaterialAdapter(mcontext, materialList);
        recyclerView.setAdapter(adapter);
        // Posting defers the next-page load to the view's queue instead of the adapter's callback.
        adapter.setLoadMoreListener(() -> recyclerView.post(this::getMaterial));
        // The search view is taken from the activity's layout, not this fragment's view.
        mSearchView = getActivity().findViewById(R.id.searchview);
        setUpSearchView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return (e.g. from the add screen) reloads from page 0.
        swipe.post(this::onRefresh);
    }

    @Override
    public void onRefresh() {
        page = 0;
        getMaterial();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // Kept so the search action opens the view only after the menu exists.
        mSearchMenuItem = menu.findItem(R.id.action_search);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts as a back press in the activity.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.action_search && mSearchMenuItem != null) {
            mSearchView.setStartPositionFromMenuItem(getActivity().findViewById(R.id.action_search));
            mSearchView.openSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpSearchView() {
        // The search bar's home button only closes the search; it does not reset the term.
        mSearchView.setHomeButtonListener(() -> mSearchView.closeSearch());
        mSearchView.setSearchListener(new PersistentSearchView.SearchListener() {
            public void onSearchExit() {}

            public void onSearchEditOpened() {}

            public void onSearchEditClosed() {}

            public boolean onSearchEditBackPressed() {
                // Returning false when not editing lets the back press go on as usual.
                if (mSearchView.isEditing()) {
                    mSearchView.cancelEditing();
                    return true;
                }
                return false;
            }

            public void onSearchTermChanged(String term) {
                search = term == null ? "" : term.trim();
                // Page 0 makes the reply replace the list with results for the new term.
                page = 0;
                getMaterial();
            }

            public void onSearch(String query) {}

            public void onSearchCleared() {}
        });
    }

    /** Asks for the current page; page 0 replaces the list, an empty page ends paging. */
    private void getMaterial() {
        swipe.setRefreshing(true);
        JSONObject params = new JSONObject();
        try {
            params.put("institute_id", user.getUserdata().getInstituteId());
            params.put("user_id", userShared.getUid());
            params.put("search", search);
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Captured at send time for the staleness check. For example, if a page-0 request for "a"
        // is in flight and the user types "ab", that reply's term "a" no longer equals search and
        // is dropped.
        final int asked = page;
        final String term = search;
        dataAPI.getMaterial(params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A reply after the fragment is detached is ignored, because getString and the
                // views need it attached.
                if (!isAdded())
                    return;
                // The spinner stops on any reply, including one dropped as stale below.
                swipe.setRefreshing(false);
                try {
                    if (response.code() == 200) {
                        // page moves on after each non-empty page. So of two overlapping page-0
                        // requests for the same term, the first to arrive sets page to 1, and the
                        // second's asked value of 0 no longer matches.
                        if (asked != page || !term.equals(search))
                            return; // a newer request (search or refresh) took over
                        if (page == 0) {
                            adapter.setMoreDataAvailable(true);
                            materialList.clear();
                        }
                        // The array is stored in DataShared and read back as Material objects;
                        // rows holds only this page.
                        dataShared.setMaterialList(response.body().get("data").getAsJsonArray());
                        List<Material> rows = dataShared.getMaterialList();
                        materialList.addAll(rows);
                        // An empty page stops load-more; otherwise the next call asks for the
                        // following page.
                        if (rows.isEmpty())
                            adapter.setMoreDataAvailable(false);
                        else
                            page++;
                        adapter.notifyDataChanged();
                    } else {
                        // The error body is parsed as JSON; if it is not JSON, the catch below
                        // shows the generic message.
                        JSONObject error = new JSONObject(response.errorBody().string());
                        toast(error.has("message") ? getString(R.string.failed) + ", " + error.getString("message")
                                : getString(R.string.oops) + ", " + getString(R.string.something_went_wrong_please_try_again));
                    }
                } catch (Exception e) {
                    // Any exception here, such as a missing "data" key or a bad error body, ends
                    // in the generic message.
                    toast(getString(R.string.oops) + ", " + getString(R.string.something_went_wrong_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded())
                    return;
                swipe.setRefreshing(false);
                // A network failure shows the fixed text "Fail" and leaves the list as it was.
                toast("Fail");
            }
        });
    }

    private void toast(String message) {
        Toast.makeText(mcontext, message, Toast.LENGTH_LONG).show();
    }
}
