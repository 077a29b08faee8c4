/*
 * Shows a pull-to-refresh, searchable, endlessly scrolling list of notifications for the stored
 * user. Every load goes through getNotification, which picks the student or institute request from
 * the stored user type and sends the current search term and page. Its callback either replaces
 * the rows (page 0) or appends to the list behind the SimpleAdapter. Swipe, onResume and each
 * change of search term reset paging through onRefresh, and reaching the last row asks for the
 * next page. The fields page, search, more and loading are shared by all of these, and a reply is
 * dropped unless the page and term it asked for still match.
 */
package com.gallanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallanix.api.DataAPI;
import com.gallanix.model.User;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Notifications of the signed-in institute or student: title, text, date; searched and paged. */
public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * JSON keys read from each item. Their order matches the three TextView ids the adapter binds
     * them to, so the two arrays must be changed together.
     */
    private static final String[] KEYS = {"title", "message", "created_date"};
    /**
     * Backing list of the SimpleAdapter. Each map holds one value per KEYS entry and is never
     * null, because missing values are stored as "".
     */
    private final ArrayList<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    private SwipeRefreshLayout swipe_refresh_layout;
    private PersistentSearchView mSearchView;
    private DataAPI dataAPI;
    private String search = "";
    /**
     * Next page to request. It starts at 0 and advances only after a non-empty page arrives.
     */
    private int page = 0;
    /**
     * more turns false once a page comes back empty, which stops scroll loads until the next
     * refresh. loading keeps a second scroll-triggered request from starting while one is in
     * flight.
     */
    private boolean more = true, loading;

    /**
     * Factory that passes the given bundle through as the fragment's arguments.
     */
    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new NotificationFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
        ListView list = view.findViewById(R.id.list_notification);
        // Maps KEYS[i] to the i-th view id, so title, message and created_date fill txt_title,
        // txt_message and txt_date.
        adapter = new SimpleAdapter(getActivity(), rows, R.layout.item_notification, KEYS, new int[]{R.id.txt_title, R.id.txt_message, R.id.txt_date});
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // the next page once the last row shows
                if (more && !loading && total > 0 && first + visible >= total) getNotification();
            }
        });
        // The search view lives in the activity layout, not in this fragment's view. It is looked
        // up on the activity, and its listener is set again each time this view is created.
        mSearchView = getActivity().findViewById(R.id.searchview);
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
                if (!mSearchView.isEditing()) return false;
                mSearchView.cancelEditing();
                return true;
            }

            @Override
            public void onSearchTermChanged(String term) {
                // Null counts as empty, and trimming makes " maths " and "maths" send the same
                // search. Every change restarts from page 0.
                search = term == null ? "" : term.trim();
                onRefresh();
            }

            @Override
            public void onSearch(String query) {
            }

            @Override
            public void onSearchCleared() {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 each time the fragment comes back to the front.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resetting more re-enables scroll paging that an earlier empty page switched off. Rows
        // are not cleared here but when the page-0 reply arrives, so the old list stays visible
        // until then.
        page = 0;
        more = true;
        getNotification();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the search action is handled here. It opens the activity's search view starting
        // from the menu item's position.
        if (item.getItemId() != R.id.action_search) return super.onOptionsItemSelected(item);
        mSearchView.setStartPositionFromMenuItem(getActivity().findViewById(R.id.action_search));
        mSearchView.openSearch();
        return true;
    }

    /** Institute: auth/getNotification by institute; student: auth/getStudentNotification by user. */
    private void getNotification() {
        // Set before the request goes out so onScroll cannot queue a duplicate while this one is
        // pending.
        loading = true;
        swipe_refresh_layout.setRefreshing(true);
        UserShared userShared = new UserShared(getActivity());
        User user = userShared.getUserData();
        // Any user type other than "student" is treated as an institute, which decides both the
        // request and the id key ("user_id" or "institute_id").
        boolean student = "student".equals(user.getUserType());
        JSONObject params = Reply.json("search", search, "page", page,
                student ? "user_id" : "institute_id", student ? "" + userShared.getUid() : user.getUserdata().getInstituteId());
        // Snapshot of page and term at request time, which the callback compares with the fields.
        // For example, page 2 is requested, then the user types a term and onRefresh sets page to
        // 0. The page-2 reply then has asked 2 != 0 and is ignored.
        final int asked = page;
        final String term = search;
        (student ? dataAPI.getStudentNotification(params) : dataAPI.getNotification(params)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                // Cleared before the stale check so a dropped reply does not block later scroll
                // loads.
                loading = false;
                if (!isAdded() || asked != page || !term.equals(search)) return; // a newer refresh is on its way
                swipe_refresh_layout.setRefreshing(false);
                // A non-200 reply leaves rows, page and more unchanged.
                if (response.code() != 200) {
                    Reply.failed(getActivity(), response);
                    return;
                }
                // A page-0 reply replaces the list, and later pages append to it.
                if (page == 0) rows.clear();
                JsonArray data = response.body().getAsJsonArray("data");
                for (JsonElement e : data) {
                    Map<String, String> row = new HashMap<>();
                    for (String k : KEYS) {
                        JsonElement v = e.getAsJsonObject().get(k);
                        // A missing or JSON-null field is shown as empty text.
                        row.put(k, v == null || v.isJsonNull() ? "" : v.getAsString());
                    }
                    rows.add(row);
                }
                // For example, a reply with 10 items for page 3 moves page to 4. An empty reply
                // leaves page at 3 and stops scroll paging until the next refresh.
                more = data.size() > 0;
                if (more) page++;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                loading = false;
                // After the fragment is detached, its views and activity are no longer touched.
                if (!isAdded()) return;
                swipe_refresh_layout.setRefreshing(false);
                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
