/*
 * Loads an institute's gallery images from a server, shows them in a two-column grid, and lets the
 * user upload one photo. initializeview wires the views and starts the first fetch. Later fetches
 * run through getGallery when the search term changes, on swipe-to-refresh, and after an upload.
 * The floating button asks for storage permission and opens a one-photo picker; onActivityResult
 * reads the chosen file and Base64-encodes it, and addPhoto posts it and then reloads the list.
 * The fetches share the search field, the user read from UserShared and the list cached in
 * DataShared, and the response handlers return early once the fragment is detached.
 */
package com.gallanix.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.gallanix.adapter.GalleryAdapter;
import com.gallanix.api.DataAPI;
import com.gallanix.model.GalleryImage;
import com.gallanix.model.User;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Utils;

import droidninja.filepicker.FilePickerBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    public static final String Tag = "GaleryFragment";
    private FloatingActionButton fab_add_exam;
    /**
     * Set in onAttach and used for toasts, the shared-data helpers and the action-bar cast, so the
     * host must be an AppCompatActivity or the cast throws ClassCastException.
     */
    Context mcontext;
    private Toolbar toolbar;
    private ProgressDialog progressdialog;
    private DataAPI dataAPI;
    private User user;
    private DataShared dataShared;
    /**
     * Replaced with the list read back from DataShared after each successful fetch, never changed
     * in place.
     */
    private List<GalleryImage> galleryImageList;
    /**
     * Recreated on every successful fetch together with a new grid layout manager.
     */
    private GalleryAdapter gallleryAdapter;

    /**
     * Null until onCreateOptionsMenu runs; onOptionsItemSelected checks it before opening the
     * search view.
     */
    private MenuItem mSearchMenuItem;
    /**
     * Found in the activity's layout, not this fragment's view, so the host layout must contain
     * R.id.searchview.
     */
    private PersistentSearchView mSearchView;
    /**
     * Current filter, where an empty string means no filter; onRefresh reuses it so pulling to
     * refresh keeps the filter applied.
     */
    private String search = "";
    private UserShared userShared;

    private SwipeRefreshLayout swipe_refresh_layout;
    RecyclerView recyclerView;

    public GalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    /**
     * Builds a new fragment and attaches args as its arguments bundle.
     */
    public static Fragment getInstance(Bundle args) {
        Fragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        Utils.setBottomNavigationPostion((AppCompatActivity) getActivity(), R.id.navigation_exam_att);
        initializeview(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initializeview(View v) {



        // Not cancelable, so the user cannot close it while an upload is in flight; only addPhoto
        // shows it.
        progressdialog = new ProgressDialog(getActivity());
        progressdialog.setCancelable(false);
        progressdialog.setMessage("Please Wait....");
        swipe_refresh_layout = v.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        userShared = new UserShared(mcontext);
        dataShared =  new DataShared(mcontext);
        toolbar = v.findViewById( R.id.toolbar );
        ((AppCompatActivity) mcontext).setSupportActionBar(toolbar);
        fab_add_exam = v.findViewById(R.id.fab);
        fab_add_exam.setOnClickListener(this);
        mSearchView = (PersistentSearchView) getActivity().findViewById(R.id.searchview);
        recyclerView = v.findViewById(R.id.batch_recycler_view);
        // Read once here; every fetch takes the institute id from this object.
        user = userShared.getUserData();
        // Posting defers the first load until the layout is attached, so the refresh spinner is
        // visible; the first request uses the empty search and page "".
        swipe_refresh_layout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipe_refresh_layout.setRefreshing(true);
                        getGallery(user.getUserdata().getInstituteId(), search,"");
                    }
                }
        );

        setUpSearchView();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home forwards a back press. The search item is consumed with true only when the menu
        // item exists; otherwise false is returned.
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
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate( R.menu.menu_search, menu );
        mSearchMenuItem = menu.findItem( R.id.action_search );
        super.onCreateOptionsMenu( menu, inflater );
    }
    public void openSearch() {
        // The search action's view in the activity toolbar gives the point the search view opens
        // from.
        View view = getActivity().findViewById(R.id.action_search);
        mSearchView.setStartPositionFromMenuItem(view);
        mSearchView.openSearch();
    }
    public void setUpSearchView() {
        mSearchView.setHomeButtonListener(new PersistentSearchView.HomeButtonListener() {
            @Override
            public void onHomeButtonClick() {
                // The home button inside the search view only shows a toast.
                Toast.makeText(mcontext, "Menu click", Toast.LENGTH_LONG).show();
            }
        });
        mSearchView.setSearchListener( new PersistentSearchView.SearchListener() {
            @Override
            public void onSearchEditOpened() {
            }
            @Override
            public void onSearchEditClosed() {
            }
            @Override
            public boolean onSearchEditBackPressed() {
                // Back while editing cancels editing and consumes the press; otherwise false lets
                // the back press continue.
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

                // Every change sends a new request. A blank or whitespace-only term resets the
                // filter, so "  " loads the full list. Any other term is sent untrimmed, so " cat"
                // is posted as " cat".
                if (term!=null && !term.trim().isEmpty() ){
                    search=term;
                    getGallery(user.getUserdata().getInstituteId(), search,"");
                } else{
                    search="";
                    getGallery(user.getUserdata().getInstituteId(), search,"");
                }
            }
            @Override
            public void onSearch(String query) {
            }
            @Override
            public void onSearchCleared() {
            }
        });
    }


    /**
     * Posts institute_id and search to dataAPI.getGallery and handles the reply asynchronously;
     * the spinner stays on until a reply or failure arrives.
     */
    public void getGallery(final String instituteId, String search,String page) {
        swipe_refresh_layout.setRefreshing( true );
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("institute_id", instituteId);
            jsonObject.put("search", search);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Call<JsonObject> call = dataAPI.getGallery(jsonObject);
        call.enqueue( new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Returns before touching views or getString once the fragment is no longer
                // attached.
                if (!isAdded())
                    return;
               swipe_refresh_layout.setRefreshing( false );
               try{
                   if (response.code() == 200) {
                       // A 200 body must hold a "data" array; if it is missing or not an array,
                       // the catch below shows the generic error toast.
                       JsonArray dataarray = response.body().get("data").getAsJsonArray();
                       // The array goes through DataShared and is read back, so the grid shows
                       // whatever DataShared converts and stores.
                       dataShared.setGalleryList(dataarray);
                       galleryImageList=dataShared.getGalleryList();
                       gallleryAdapter = new GalleryAdapter(mcontext,galleryImageList);

                       // Each successful load installs a fresh two-column grid and adapter,
                       // replacing the previous ones instead of updating them.
                       RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mcontext.getApplicationContext(),2);
                       recyclerView.setLayoutManager(mLayoutManager);
                       recyclerView.setItemAnimator(new DefaultItemAnimator());
                       recyclerView.setAdapter(gallleryAdapter);

                   } else {
                       // Non-200 error bodies are parsed as JSON. A "message" field is shown under
                       // the failed title; a body that is not JSON throws and falls into the
                       // catch.
                       JSONObject json = new JSONObject(response.errorBody().string());
                       if (json.has("message")) {
                           showErrorDialog(getString(R.string.failed), json.getString("message"));
                       } else {
                           showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                       }
                   }
               }catch (Exception e){
                   showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
               }
            }
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // Network or conversion failure: stops the spinner and shows a short toast.
                swipe_refresh_layout.setRefreshing( false );
                Toast.makeText(mcontext, "Fail", Toast.LENGTH_SHORT).show();
            }
        } );
    }

    /**
     * Shows title and message joined by a comma as a long toast rather than a dialog.
     */
    private void showErrorDialog(String title, String message) {

        Toast.makeText(mcontext, title + ", " + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefresh() {
        // Keeps the current filter; the "0" page value is passed through as is.
        getGallery(user.getUserdata().getInstituteId(),search, "0");
    }

    @Override
    public void onClick(View v) {
        // Only the floating button starts the permission and picker flow.
        if (v.getId() == R.id.fab) {
            requestStoragePermission();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 233 is the photo picker's request code
        if (requestCode == 233 && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first path is used; the picker is limited to one photo in
            // requestStoragePermission.
            List<String> ImagePaths = new ArrayList<>();
            ImagePaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
            final String imgPath = ImagePaths.get(0);
            String encodedImage = "";
            try {

                File file = new File(imgPath);
                // The file length is cast to int, and the whole file is buffered in memory before
                // encoding.
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                    buf.read(bytes, 0, bytes.length);
                }

                // Base64.DEFAULT inserts line breaks in long output, and those breaks go into the
                // request body as part of the string.
                encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A read failure leaves encodedImage empty, and so does a zero-length file because
            // encoding zero bytes gives "". Either case shows the toast instead of uploading.
            if (!encodedImage.equals("")) {
                addPhoto(encodedImage);
            } else {
                Toast.makeText(mcontext, "Not Image Selected", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the blocking dialog, then posts institute_id, read fresh from UserShared, together
     * with the Base64 image to dataAPI.addGallery.
     */
    public void addPhoto(String base64) {
        progressdialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("institute_id", userShared.getUserData().getUserdata().getInstituteId());
            jsonObject.put("file", base64);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Call<JsonObject> call = dataAPI.addGallery(jsonObject);
        call.enqueue( new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (!isAdded())
                    return;
                // Closing the dialog before the branches means every outcome, including an
                // exception, leaves it closed.
                if(progressdialog.isShowing()){
                    progressdialog.dismiss();
                }
                try {
                    if (response.code() == 200) {
                        if(progressdialog.isShowing()){
                            progressdialog.dismiss();
                        }
                        // A success body must carry a "message" string; if it is missing, the
                        // catch shows the generic error.
                        String message = response.body().get("message").getAsString();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        // Reloads with an empty search, so the refreshed grid is unfiltered while
                        // the search field still holds the old term for the next refresh.
                        getGallery(user.getUserdata().getInstituteId(),"","0");
                    } else {
                        JSONObject json = new JSONObject(response.errorBody().string());
                        if (json.has("message")) {
                            showErrorDialog(getString(R.string.failed), json.getString("message"));
                        } else {
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }
                }catch (Exception e){
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                }
            }
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // Same detach guard as onResponse, so the dialog and toast are not touched after
                // the fragment is removed.
                if (!isAdded())
                    return;
                if(progressdialog.isShowing()){
                    progressdialog.dismiss();
                }
                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();
            }
        } );
    }

    private void requestStoragePermission() {
        // Requests WRITE_EXTERNAL_STORAGE through Dexter. Only when it is granted does the
        // single-photo picker open, and its result returns to this fragment's onActivityResult; a
        // denial does nothing.
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            FilePickerBuilder.getInstance()
                                    .setMaxCount(1)
                                    .setActivityTitle("Select Photo (1280 X 720)")
                                    .setActivityTheme(R.style.LibAppTheme)
                                    .pickPhoto(GalleryFragment.this);
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request straight away without showing any rationale to the
                        // user.
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(
                        new PermissionRequestErrorListener() {
                            @Override
                            public void onError(DexterError error) {
                                // Dexter request errors only produce a short toast; the picker is
                                // not opened.
                                Toast.makeText(getActivity(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                            }
                        }
                )
                .onSameThread()
                .check();
    }


}
