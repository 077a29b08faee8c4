/*
 * End-to-end tests drive the material, video and gallery screens under Robolectric and check the
 * results against the backend that DataAPI reaches. seed writes records straight to the backend,
 * and list and first read them back, so each test can check stored state as well as what the
 * screen shows. rows forces a full layout so every row gets a bound view holder, and row and text
 * read views from those holders. pick, confirm and nextDialog wait for a newly shown dialog before
 * clicking in it, and drain clears recorded started intents so awaitStarted sees the one caused by
 * the next click. leave removes a screen's fragment and then lets late answers arrive.
 */
package com.gallanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gallanix.api.DataAPI;
import com.gallanix.progressreport124.R;
import com.gallanix.service.LoadDataService;
import com.gallanix.shared.DataShared;
import com.gallanix.util.ServiceGenerator;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MaterialTest extends AppTest {
    /**
     * Fixed payloads: uploaded files are fetched back and compared to these byte for byte, which
     * proves the stored file is the one sent. The PDF bytes also serve as the content of the .mp4
     * files below.
     */
    private static final byte[] PDF = "%PDF-1.4 notes".getBytes(), PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /**
     * Every direct backend call in these tests goes through this, so they hit the same endpoints
     * the app uses.
     */
    private static DataAPI api() { return ServiceGenerator.createService(DataAPI.class); }

    /** A material (or video) with a file, straight at the backend. */
    private void seed(boolean video, String name) throws Exception {
        // Names are spliced into the JSON as they are, so the names passed here contain no quotes
        // or backslashes.
        RequestBody w = RequestBody.create(MediaType.get("text/plain"), "{\"institute_id\":\"1\",\"subject_id\":\"1\",\"material_name\":\"" + name + "\"}");
        // Always uploads the PDF bytes as a .pdf under the form field fileData, for videos as well
        // as materials.
        MultipartBody.Part f = MultipartBody.Part.createFormData("fileData", name + ".pdf", RequestBody.create(MediaType.get("application/pdf"), PDF));
        // The 200 check makes a failed seed stop the test here, not later as a confusing row
        // count.
        assertEquals(200, (video ? api().addMaterialVideo(w, f) : api().addMaterial(w, f)).execute().code());
    }

    /**
     * "video" and "gallery" pick their endpoints and any other value lists materials; an empty
     * search lists everything for institute 1.
     */
    private static JsonArray list(String what, String search) {
        try {
            JSONObject o = new JSONObject().put("institute_id", "1").put("search", search);
            return (what.equals("video") ? api().getMaterialVideo(o) : what.equals("gallery") ? api().getGallery(o) : api().getMaterial(o))
                    .execute().body().getAsJsonArray("data");
        } catch (Exception e) {
            // Checked exceptions are wrapped so this can be called inside await lambdas, which
            // cannot throw them.
            throw new AssertionError(e);
        }
    }

    /** A field of the newest row. */
    private static String first(String what, String key) {
        // Relies on index 0 being the newest row, and throws if the list is empty.
        return list(what, "").get(0).getAsJsonObject().get(key).getAsString();
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole body at the stored file URL, so the tests compare what the backend
        // serves, not what was sent.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) { return in.readAllBytes(); }
    }

    private static String temp(String suffix, byte[] data) throws Exception {
        // The suffix sets the extension, so the same bytes can pose as a PDF, PNG or MP4 to the
        // picker handlers.
        File f = File.createTempFile("pick", suffix);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    private static Intent picked(String key, String path) {
        // The result intent holds a one-element path list under the picker's key, SELECTED_DOCS
        // for documents or SELECTED_PHOTOS for media.
        return new Intent().putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(path)));
    }

    /** Lays out every row (the last one asks for the next page). */
    private static int rows(RecyclerView rv) {
        // At 720 by 30000 pixels every row in these tests fits, so each gets a holder. Without
        // this, findViewHolderForAdapterPosition returns null for rows never laid out, and the
        // last row would never be bound to request the next page.
        rv.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(30000, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 30000);
        // -1 while no adapter is set, so a check such as rows == 0 only passes once an empty
        // adapter exists.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static View row(RecyclerView rv, int i, int id) {
        // Lays out first so the holder at position i exists before it is looked up.
        rows(rv);
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    private static String text(RecyclerView rv, int i, int id) {
        return ((TextView) row(rv, i, id)).getText().toString();
    }

    private static <D extends Dialog> D nextDialog(Dialog before, Class<D> type) {
        // Requires a dialog other than the one seen before the click, of the right type and
        // showing, so a dialog left over from an earlier step is never reused.
        await(() -> ShadowDialog.getLatestDialog() != before && type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Taps a field, then item i of the dialog it opens. */
    private static void pick(Activity a, int field, int i) {
        // Recorded before the click so nextDialog can tell the new dialog from any earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(field).performClick();
        // Clicks item i with no view, using i as both position and id.
        nextDialog(before, AlertDialog.class).getListView().performItemClick(null, i, i);
    }

    private static void confirm(View button) {
        // Delete buttons open a MaterialDialog, and only its positive button carries out the
        // action.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        nextDialog(before, MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Pops every started intent recorded so far, such as those from sign-in, so awaitStarted then
     * returns the intent from the next click.
     */
    private static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    @Test
    public void instituteListsSearchesPagesAndDeletesMaterial() throws Exception {
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        // 11 notes plus Algebra give 12 items, more than one page.
        for (int i = 0; i < 11; i++) seed(false, "Notes " + i);
        seed(false, "Algebra");
        MaterialActivity a = launch(MaterialActivity.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.batch_recycler_view);
        await(() -> rows(rv) == 12); // 10 a page: the second page came on reaching the end
        // The institute sees edit and not download on each row, plus the add button.
        assertEquals(View.VISIBLE, row(rv, 0, R.id.lnr_edit).getVisibility());
        assertEquals(View.GONE, row(rv, 0, R.id.lnr_download).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());

        PersistentSearchView search = a.findViewById(R.id.searchview);
        // Child 1 of the search view is the text field; "Algeb" should leave only Algebra.
        search.openSearch();
        ((EditText) search.getChildAt(1)).setText("Algeb");
        await(() -> rows(rv) == 1);
        assertEquals("Algebra", text(rv, 0, R.id.txt_material_name));

        // Deleting the one filtered row leaves the filtered list empty, while the other 11 stay on
        // the backend.
        confirm(row(rv, 0, R.id.relative_delete_exam));
        await(() -> rows(rv) == 0);
        assertEquals(11, list("material", "").size());
    }

    @Test
    public void studentDownloadsMaterialAndVideo() throws Exception {
        seed(false, "Chapter 1");
        seed(true, "Lecture 1");
        StudentMainActivity s = signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class);
        ((BottomNavigationView) s.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_material);
        RecyclerView[] rv = new RecyclerView[1];
        // A one-element array lets the lambda both find the view and keep it for later use.
        await(() -> (rv[0] = s.findViewById(R.id.batch_recycler_view)) != null && rows(rv[0]) == 1);
        // The student gets neither the add button nor the edit control.
        assertEquals(View.GONE, s.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, row(rv[0], 0, R.id.lnr_edit).getVisibility());
        drain(s);
        // Tapping download should open the stored file URL as the data of a started intent and
        // bump its download count to "1".
        row(rv[0], 0, R.id.relative_downlaod1).performClick();
        String url = first("material", "file");
        assertEquals(url, awaitStarted(s).getDataString());
        assertArrayEquals(PDF, fetch(url));
        await(() -> first("material", "no_of_downloads").equals("1"));

        // Video downloads follow the same path with their own endpoint and count.
        VideoActivity v = launch(VideoActivity.class, new Intent());
        RecyclerView vr = v.findViewById(R.id.batch_recycler_view);
        await(() -> rows(vr) == 1);
        assertEquals("Lecture 1", text(vr, 0, R.id.txt_material_name));
        row(vr, 0, R.id.relative_downlaod1).performClick();
        assertEquals(first("video", "file"), awaitStarted(v).getDataString());
        await(() -> first("video", "no_of_downloads").equals("1"));
    }

    @Test
    public void instituteAddsAndEditsMaterialFromDropdowns() throws Exception {
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        // Starting LoadDataService fills the shared lists the dropdowns read, so wait until media
        // have arrived before opening the form.
        Robolectric.buildService(LoadDataService.class).create().startCommand(0, 1);
        DataShared shared = new DataShared(RuntimeEnvironment.getApplication());
        await(() -> shared.getMediumList().size() > 0);

        AddMaterialActivity a = launch(AddMaterialActivity.class, new Intent().putExtra("type", "add"));
        ((EditText) a.findViewById(R.id.edit_material_name)).setText("Algebra notes");
        // With only a name, saving is refused with the select_subject toast.
        a.findViewById(R.id.txt_add).performClick();
        assertEquals(a.getString(R.string.select_subject), ShadowToast.getTextOfLatestToast());
        // Fields are picked in form order, stream through subject; std takes item 1, which the
        // later check reads back as standard "10".
        pick(a, R.id.edit_stream, 0);
        pick(a, R.id.edit_std, 1);
        pick(a, R.id.edit_medium, 0);
        pick(a, R.id.edit_board, 0);
        pick(a, R.id.edit_subject, 0);
        // The batch dialog takes a choice and then needs its positive button to apply it.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.edit_batch_name).performClick();
        AlertDialog batches = nextDialog(before, AlertDialog.class);
        batches.getListView().performItemClick(null, 0, 0);
        batches.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Morning Batch", ((EditText) a.findViewById(R.id.edit_batch_name)).getText().toString());
        // With every field set but no file, saving is refused and nothing reaches the backend.
        a.findViewById(R.id.txt_add).performClick();
        assertEquals(a.getString(R.string.select_file), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list("material", "").size());

        drain(a);
        // The upload field starts the file picker, whose result is then fed back as one picked
        // PDF.
        a.findViewById(R.id.edit_upload_file).performClick();
        Intent picker = awaitStarted(a);
        assertEquals("droidninja.filepicker.FilePickerActivity", picker.getComponent().getClassName());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, picked("SELECTED_DOCS", temp(".pdf", PDF)));
        a.findViewById(R.id.txt_add).performClick();
        // The activity finishing marks that the save has completed.
        await(a::isFinishing);
        JsonObject m = list("material", "").get(0).getAsJsonObject();
        assertEquals("Mathematics", m.get("subject_name").getAsString());
        assertEquals("10", m.get("standard_name").getAsString());
        assertEquals("Morning Batch", m.get("batch_name").getAsString());
        assertArrayEquals(PDF, fetch(m.get("file").getAsString()));

        MaterialActivity l = launch(MaterialActivity.class, new Intent());
        RecyclerView rv = l.findViewById(R.id.batch_recycler_view);
        await(() -> rows(rv) == 1);
        assertEquals("Algebra notes", text(rv, 0, R.id.txt_material_name));
        drain(l);
        row(rv, 0, R.id.relative_edit_exam).performClick();
        // The edit intent the list started is launched by hand into a new form that should come up
        // prefilled.
        AddMaterialActivity e = launch(AddMaterialActivity.class, awaitStarted(l));
        assertEquals("Mathematics", ((EditText) e.findViewById(R.id.edit_subject)).getText().toString());
        ((EditText) e.findViewById(R.id.edit_material_name)).setText("Algebra notes 2");
        e.findViewById(R.id.txt_add).performClick();
        await(e::isFinishing);
        JsonObject m2 = list("material", "").get(0).getAsJsonObject();
        assertEquals("Algebra notes 2", m2.get("material_name").getAsString());
        // Editing without picking a new file keeps the stored file URL.
        assertEquals(m.get("file"), m2.get("file"));
        assertEquals("Morning Batch", m2.get("batch_name").getAsString());
    }

    @Test
    public void instituteAddsEditsAndDeletesVideos() throws Exception {
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        AddVideoActivity a = launch(AddVideoActivity.class, new Intent().putExtra("type", "add"));
        ((EditText) a.findViewById(R.id.edit_material_name)).setText("Intro");
        ((EditText) a.findViewById(R.id.edit_video_details)).setText("First chapter");
        EditText link = a.findViewById(R.id.edit_youtube_link);
        // A link that is not a URL is refused with a toast.
        link.setText("not a link");
        a.findViewById(R.id.txt_add).performClick();
        assertEquals("Please enter valid video url.", ShadowToast.getTextOfLatestToast());
        link.setText("https://www.youtube.com/watch?v=abc");
        a.findViewById(R.id.txt_add).performClick();
        await(a::isFinishing);

        AddVideoActivity b = launch(AddVideoActivity.class, new Intent().putExtra("type", "add"));
        ((EditText) b.findViewById(R.id.edit_material_name)).setText("Lab");
        // The file holds PDF bytes, but the shadow retriever is told it has a duration and frame
        // size, so the form accepts it as a video.
        String path = temp(".mp4", PDF);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ((FragmentActivity) b).getSupportFragmentManager().getFragments().get(0).onActivityResult(233, Activity.RESULT_OK, picked("SELECTED_PHOTOS", path));
        b.findViewById(R.id.txt_add).performClick();
        await(b::isFinishing);

        VideoActivity v = launch(VideoActivity.class, new Intent());
        RecyclerView rv = v.findViewById(R.id.batch_recycler_view);
        await(() -> rows(rv) == 2);
        // Newest first, so Lab is row 0 and the link video Intro is row 1.
        assertEquals("Lab", text(rv, 0, R.id.txt_material_name)); // newest first
        assertArrayEquals(PDF, fetch(first("video", "file")));
        assertEquals("https://www.youtube.com/watch?v=abc", text(rv, 1, R.id.txt_youtube_link));
        drain(v);
        // Edits Intro, the link video at row 1.
        row(rv, 1, R.id.relative_edit_exam).performClick();
        AddVideoActivity e = launch(AddVideoActivity.class, awaitStarted(v));
        ((EditText) e.findViewById(R.id.edit_material_name)).setText("Intro 2");
        e.findViewById(R.id.txt_add).performClick();
        await(e::isFinishing);

        // Deletes Lab from the same list, leaving only the edited Intro.
        confirm(row(rv, 0, R.id.relative_delete_exam));
        await(() -> rows(rv) == 1);
        assertEquals(1, list("video", "").size());
        assertEquals("Intro 2", first("video", "material_name"));
        assertEquals("First chapter", first("video", "video_description")); // the edit keeps the description
    }

    @Test
    public void videoFileWithoutLengthIsRefused() throws Exception {
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        AddVideoActivity a = launch(AddVideoActivity.class, new Intent().putExtra("type", "add"));
        ((EditText) a.findViewById(R.id.edit_material_name)).setText("Lab");
        // No metadata is registered for this path, so it has no duration and is refused.
        a.getSupportFragmentManager().getFragments().get(0).onActivityResult(233, Activity.RESULT_OK, picked("SELECTED_PHOTOS", temp(".mp4", PDF)));
        a.findViewById(R.id.txt_add).performClick();
        assertEquals("Please select a valid video file.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list("video", "").size());
    }

    @Test
    public void videoListRefreshedTwiceShowsEachVideoOnce() throws Exception {
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        seed(true, "Lecture 1");
        VideoActivity v = launch(VideoActivity.class, new Intent());
        RecyclerView rv = v.findViewById(R.id.batch_recycler_view);
        await(() -> rows(rv) == 1);
        SwipeRefreshLayout.OnRefreshListener f = (SwipeRefreshLayout.OnRefreshListener) v.getSupportFragmentManager().findFragmentByTag("VideoFragment");
        // Two refreshes are started before the first answer is shown.
        f.onRefresh();
        f.onRefresh(); // before the first answer is shown
        // Gives both answers time to arrive; the count must still be 1, so the second load does
        // not add to the first.
        Thread.sleep(500);
        await(() -> rows(rv) == 1);
    }

    @Test
    public void galleryUploadsOpensDeletesAndFeedsTheBanner() throws Exception {
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        GalleryActivity g = launch(GalleryActivity.class, new Intent());
        // The fragment tag is looked up exactly as it is spelled.
        androidx.fragment.app.Fragment f = g.getSupportFragmentManager().findFragmentByTag("GaleryFragment");
        RecyclerView rv = g.findViewById(R.id.batch_recycler_view);
        // Passes once an empty adapter is set, since rows returns -1 before that.
        await(() -> rows(rv) == 0);
        // Each picked image is uploaded at once, and the list grows by one.
        f.onActivityResult(233, Activity.RESULT_OK, picked("SELECTED_PHOTOS", temp(".png", PNG)));
        await(() -> rows(rv) == 1);
        f.onActivityResult(233, Activity.RESULT_OK, picked("SELECTED_PHOTOS", temp(".png", PNG)));
        await(() -> rows(rv) == 2);
        String url = first("gallery", "file");
        assertArrayEquals(PNG, fetch(url));

        drain(g);
        // Tapping an image opens its stored file URL.
        row(rv, 0, R.id.img_gallery).performClick();
        assertEquals(url, awaitStarted(g).getDataString());
        confirm(row(rv, 0, R.id.txt_delete));
        await(() -> rows(rv) == 1);
        assertEquals(1, list("gallery", "").size());

        MainActivity home = launch(MainActivity.class, new Intent());
        // The banner's first child is its ViewPager; after the delete it should page through one
        // image.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
    }

    @Test
    public void uploadsAnsweredAfterLeavingAreDropped() throws Exception {
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        AddVideoActivity a = launch(AddVideoActivity.class, new Intent().putExtra("type", "add"));
        ((EditText) a.findViewById(R.id.edit_material_name)).setText("Intro");
        ((EditText) a.findViewById(R.id.edit_youtube_link)).setText("https://www.youtube.com/watch?v=abc");
        a.findViewById(R.id.txt_add).performClick();
        // The screen is left before the save is answered.
        leave(a);
        for (int i = 0; i < 2; i++) { // gallery: answered, then failed (backend gone)
            if (i == 1) server.stop();
            GalleryActivity g = launch(GalleryActivity.class, new Intent());
            g.getSupportFragmentManager().getFragments().get(0).onActivityResult(233, Activity.RESULT_OK, picked("SELECTED_PHOTOS", temp(".png", PNG)));
            leave(g);
        }
    }

    @Test
    public void listsFailingAfterLeavingAreDropped() throws Exception {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        // Seed data is rewritten to another institute id, so lists for institute 1 answer 404.
        reseed("[{\"institute_id\": \"1\"", "[{\"institute_id\": \"9\""); // lists now answer 404
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_exam_att);
        // Runs the tab switch now, so fragment 0 is the exam tab's fragment when refreshed.
        main.getSupportFragmentManager().executePendingTransactions();
        for (FragmentActivity a : Arrays.asList(main, launch(GalleryActivity.class, new Intent()), launch(VideoActivity.class, new Intent()))) {
            ((SwipeRefreshLayout.OnRefreshListener) a.getSupportFragmentManager().getFragments().get(0)).onRefresh();
            leave(a); // the 404 arrives after the list has gone
        }
    }

    /** The user leaves the screen before the answer to its request is shown. */
    private static void leave(FragmentActivity a) throws Exception {
        // commitNow removes the fragment at once, before any answer comes in.
        a.getSupportFragmentManager().beginTransaction().remove(a.getSupportFragmentManager().getFragments().get(0)).commitNow();
        // The sleep gives the request time to answer or fail, and idling the main looper then runs
        // its callbacks against the removed fragment; any exception they throw fails the test.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
