/*
 * Lists the institute's inquiries in pages, reloading from page 0 on resume, on swipe, or when the
 * search term changes. It loads the next page when the adapter asks. page is the next page to
 * request, and requests numbers each request so that only the latest reply changes the list or
 * stops the spinner. The search view belongs to the activity's layout and is looked up there. The
 * add button opens AddInquiryActivity, and the refresh in onResume shows new rows when the user
 * comes back.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallanix.AddInquiryActivity;
import com.gallanix.adapter.InquiryAdapter;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Inquiry;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The institute's inquiries: swipe refresh, paging, search; add opens AddInquiryActivity. */
public class InquiryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private Context mcontext;
    private final List<Inquiry> inquiryList = new ArrayList<>();
    private InquiryAdapter inquiryAdapter;
    private String search = "";
    /**
     * page is the next page to request. requests counts requests sent, so a reply can tell whether
     * a newer one has followed it.
     */
    private int page = 0, requests = 0;
    private SwipeRefreshLayout swipe_refresh_layout;
    private PersistentSearchView mSearchView;

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new InquiryFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not called and the search action never
        // appears.
        setHasOptionsMenu(true);
        mcontext = getActivity();
        View view = inflater.inflate(R.layout.fragment_inquiry, container, false);
        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
        ((AppCompatActivity) mcontext).setSupportActionBar(view.findViewById(R.id.toolbar));
        view.findViewById(R.id.fab).setOnClickListener(v -> startActivity(new Intent(mcontext, AddInquiryActivity.class)));
        final RecyclerView recyclerView = view.findViewById(R.id.inquiry_recycler_view);
        inquiryAdapter = new InquiryAdapter(mcontext, inquiryList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mcontext));
        recyclerView.setAdapter(inquiryAdapter);
        // Posting defers the load to the view's queue instead of running it inside the adapter's
        // callback.
        inquiryAdapter.setLoadMoreListener(() -> recyclerView.post(this::getInquiry));
        // The search view is taken from the activity, so the host activity's layout must contain
        // R.id.searchview.
        mSearchView = getActivity().findViewById(R.id.searchview);
        mSearchView.setSearchListener(new PersistentSearchView.SearchListener() {
            public void onSearchEditOpened() { }
            public void onSearchEditClosed() { }
            public void onSearchExit() { }
            public void onSearch(String term) { }
            public void onSearchCleared() { }

            public boolean onSearchEditBackPressed() {
                // Returning false when not editing lets the back press go on as usual.
                if (!mSearchView.isEditing()) return false;
                mSearchView.cancelEditing();
                return true;
            }

            // Any change of term restarts from page 0.
            public void onSearchTermChanged(String term) {
                search = term == null ? "" : term.trim();
                onRefresh();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is deferred through the view's queue; it runs on every resume, including a
        // return from the add screen.
        swipe_refresh_layout.post(this::onRefresh);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_search) return super.onOptionsItemSelected(item);
        mSearchView.setStartPositionFromMenuItem(getActivity().findViewById(R.id.action_search));
        mSearchView.openSearch();
        return true;
    }

    @Override
    public void onRefresh() {
        // The page is reset before loading so that the reply replaces the list instead of
        // appending to it.
        page = 0;
        getInquiry();
    }

    /** Asks for the current page; page 0 replaces the list, an empty page ends paging. */
    private void getInquiry() {
        swipe_refresh_layout.setRefreshing(true);
        // For example, if a search sends request 4 while request 3 is pending, request 3's reply
        // has seq 3, not 4, and is ignored.
        final int seq = ++requests;
        JSONObject o = new JSONObject();
        try {
            o.put("institute_id", new UserShared(mcontext).getUserData().getUserdata().getInstituteId());
            o.put("search", search);
            o.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceGenerator.createService(DataAPI.class).getInquiry(o).enqueue(new Reply<JsonObject>(mcontext) {
            public void done() {
                // Only the latest request's done stops the spinner, so an old reply cannot hide it
                // while a newer one is loading.
                if (seq == requests) swipe_refresh_layout.setRefreshing(false);
            }

            public void ok(JsonObject body) {
                if (seq != requests) return; // a newer request took over
                List<Inquiry> rows = new Gson().fromJson(body.get("data"), new TypeToken<ArrayList<Inquiry>>() {}.getType());
                // Page 0 replaces the list and turns paging back on after an earlier empty page
                // turned it off.
                if (page == 0) {
                    inquiryAdapter.setMoreDataAvailable(true);
                    inquiryList.clear();
                }
                inquiryList.addAll(rows);
                // For example, if pages 0 and 1 have rows and page 2 is empty, page stays at 2 and
                // load-more stops.
                if (rows.isEmpty()) inquiryAdapter.setMoreDataAvailable(false);
                else page++;
                inquiryAdapter.notifyDataChanged();
            }
        });
    }
}
