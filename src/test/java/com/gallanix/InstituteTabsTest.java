/*
 * Drives the institute home's bottom-navigation tabs for exams, students, batches and settings:
 * paging, search, add, edit and delete, exam marks, attendance and logout. Each tab is opened
 * through the real navigation view, and its list is read from batch_recycler_view, the id every
 * list tab here shares. Fixture rows are created and outcomes checked through DataAPI called
 * synchronously, while the screens' own requests are awaited by pumping the main looper. frame()
 * runs before views are read, so posted layout and fragment work has finished.
 */
package com.gallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gallanix.api.DataAPI;
import com.gallanix.dialog.SwitchUserDialogFragment;
import com.gallanix.fragment.ExamFragment;
import com.gallanix.model.Batch;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.cryse.widget.persistentsearch.PersistentSearchView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;

public class InstituteTabsTest extends AppTest {

    @Test
    public void examsTabListsPagesSearchesAndOpensAdd() throws Exception {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        for (int i = 2; i <= 12; i++)
            call(api().addExam(w("institute_id", "1", "exam_name", "Weekly " + i, "exam_date", "2024-08-01", "total_mark", "20", "batch_id", "1")));
        RecyclerView rv = openTab(main, R.id.navigation_exam);
        await(() -> count(rv) == 10);
        rv.scrollToPosition(9);
        await(() -> count(rv) == 12);
        search(main, "weekly 1");
        // The lower-case term still matches, and Weekly 1 was never added, so exactly Weekly 12,
        // 11 and 10 match, newest first.
        await(() -> names(rv, R.id.txt_exam_name).equals(Arrays.asList("Weekly 12", "Weekly 11", "Weekly 10")));
        main.findViewById(R.id.fab).performClick();
        Intent add = awaitStarted(main);
        assertEquals(AddExamActivity.class.getName(), add.getComponent().getClassName());
        // The add screen learns its mode from the type extra.
        assertEquals("add", add.getStringExtra("type"));
    }

    @Test
    public void examAndBatchSearchesShowOnlyTheLastTerm() throws Exception {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        // Both the exam tab and the batch tab must keep only the latest search.
        for (int tab : new int[]{R.id.navigation_exam, R.id.navigation_exam_att}) {
            RecyclerView rv = openTab(main, tab);
            await(() -> count(rv) == 1);
            search(main, "t");
            search(main, "tx"); // typed on before the first answer is shown
            // Real time passes so both requests can be answered before the count is checked.
            Thread.sleep(500);
            // 't' still matches the one seeded row while 'tx' matches none, so a final count of 0
            // shows that the earlier answer did not overwrite the later one.
            await(() -> count(rv) == 0);
        }
    }

    @Test
    public void addEditAndDeleteExam() throws Exception {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        RecyclerView rv = openTab(main, R.id.navigation_exam);
        await(() -> count(rv) == 1);
        main.findViewById(R.id.fab).performClick();
        AddExamActivity add = launch(AddExamActivity.class, awaitStarted(main));
        add.findViewById(R.id.txt_add).performClick();
        // An empty form is refused with the shared fill-all-fields message, and the backend still
        // holds only the seeded exam.
        assertEquals(str(R.string.tabs_fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(1, call(api().getExam(w("institute_id", "1"))).getAsJsonArray("data").size());
        type(add, R.id.edit_exam_name, "Unit Test 2");
        type(add, R.id.edit_exam_date, "2024-09-01");
        type(add, R.id.edit_total_mark, "40");
        // The batch is chosen from a list dialog rather than typed.
        pickFirst(add.findViewById(R.id.edit_batch));
        add.findViewById(R.id.txt_add).performClick();
        await(add::isFinishing);
        // The list is reloaded explicitly through the visible fragment's onRefresh.
        refresh(main);
        // Newest exams come first.
        await(() -> names(rv, R.id.txt_exam_name).equals(Arrays.asList("Unit Test 2", "Unit Test 1")));

        row(rv, 0, R.id.txt_edit).performClick();
        Intent editIntent = awaitStarted(main);
        assertEquals("edit", editIntent.getStringExtra("type"));
        AddExamActivity edit = launch(AddExamActivity.class, editIntent);
        // The edit screen opens filled with the stored exam, including the total of 40 set above.
        assertEquals("40", ((TextView) edit.findViewById(R.id.edit_total_mark)).getText().toString());
        type(edit, R.id.edit_exam_name, "Final Test");
        edit.findViewById(R.id.txt_add).performClick();
        await(edit::isFinishing);
        refresh(main);
        await(() -> names(rv, R.id.txt_exam_name).equals(Arrays.asList("Final Test", "Unit Test 1")));

        row(rv, 0, R.id.txt_delete).performClick();
        confirm();
        // After the confirm, only the seeded exam remains on screen, and the backend agrees.
        await(() -> names(rv, R.id.txt_exam_name).equals(Arrays.asList("Unit Test 1")));
        assertEquals(1, call(api().getExam(w("institute_id", "1"))).getAsJsonArray("data").size());
    }

    @Test
    public void resultMarksAreStoredAndCheckedAgainstTotal() throws Exception {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        RecyclerView rv = openTab(main, R.id.navigation_exam);
        await(() -> count(rv) == 1);
        row(rv, 0, R.id.txt_result).performClick();
        ResultActivity result = launch(ResultActivity.class, awaitStarted(main));
        LinearLayout rows = result.findViewById(R.id.lnr_students);
        await(() -> rows.getChildCount() == 2);
        // Each student row is tagged with its user id, which is used below to read that student's
        // report.
        String uid = rows.getChildAt(0).getTag().toString();
        EditText mark = rows.getChildAt(0).findViewById(R.id.edit_mark);
        mark.setText("60");
        result.findViewById(R.id.txt_save).performClick();
        // 60 is above the seeded exam's total of 50, so the save is refused with a message naming
        // the student and the total.
        assertEquals(str(R.string.tabs_mark_above_total, "Asha Patel", "50"), ShadowToast.getTextOfLatestToast());
        // Nothing is stored for the student after the refused save.
        assertEquals(0, call(api().getExamVirtualReport(w("user_id", uid))).getAsJsonArray("data").size());
        mark.setText("42");
        result.findViewById(R.id.txt_save).performClick();
        await(result::isFinishing);
        JsonArray report = call(api().getExamVirtualReport(w("user_id", uid))).getAsJsonArray("data");
        // 42 fits within 50, so it is saved, the screen closes and the report shows the mark.
        assertEquals("42", report.get(0).getAsJsonObject().get("mark").getAsString());
    }

    @Test
    public void studentsTabListsPagesSearchesAndOpensReport() throws Exception {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        for (int i = 1; i <= 10; i++)
            call(api().addStudent(body(w("institute_id", "1", "student_name", "Pupil " + i, "email", "p" + i + "@example.com", "password", "x", "batch_id", "1")), null));
        RecyclerView rv = openTab(main, R.id.navigation_student);
        await(() -> count(rv) == 10);
        rv.scrollToPosition(9);
        // 12 students: a first page of 10 and 2 more after scrolling.
        await(() -> count(rv) == 12);
        search(main, "pupil 1");
        // 'pupil 1' matches Pupil 1 and Pupil 10 only, listed in the order they were added.
        await(() -> names(rv, R.id.txt_student_name).equals(Arrays.asList("Pupil 1", "Pupil 10")));
        rv.getChildAt(0).performClick();
        Intent report = awaitStarted(main);
        assertEquals(ViewReportActivity.class.getName(), report.getComponent().getClassName());
        // Tapping a student opens the report screen with that Student under the data extra.
        assertEquals("Pupil 1", ((Student) report.getSerializableExtra("data")).getStudentName());
    }

    @Test
    public void addEditWithPhotoAndDeleteStudent() throws Exception {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        RecyclerView rv = openTab(main, R.id.navigation_student);
        await(() -> count(rv) == 2);
        main.findViewById(R.id.fab).performClick();
        AddStudentActivity add = launch(AddStudentActivity.class, awaitStarted(main));
        type(add, R.id.edit_student_name, "Neha Shah");
        type(add, R.id.edit_email, "neha@example.com");
        type(add, R.id.edit_password, "neha123");
        pickFirst(add.findViewById(R.id.edit_batch));
        add.findViewById(R.id.txt_add).performClick();
        // Every field but the phone is filled, the save is still refused, and no student is
        // stored.
        assertEquals(str(R.string.tabs_fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(2, call(api().getStudentList(w("institute_id", "1"))).getAsJsonArray("data").size());
        type(add, R.id.edit_student_ph_no, "9876577777");
        add.findViewById(R.id.txt_add).performClick();
        await(add::isFinishing);
        refresh(main);
        // Students are listed in the order they were added, so the new one is row 2.
        await(() -> names(rv, R.id.txt_student_name).equals(Arrays.asList("Asha Patel", "Rahul Mehta", "Neha Shah")));

        row(rv, 2, R.id.txt_edit).performClick();
        AddStudentActivity edit = launch(AddStudentActivity.class, awaitStarted(main));
        type(edit, R.id.edit_student_name, "Neha Desai");
        edit.findViewById(R.id.edit_photo).performClick();
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Answers the activity started by the photo tap with RESULT_OK and the temp file's path
        // under SELECTED_PHOTOS.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        edit.findViewById(R.id.txt_add).performClick();
        await(edit::isFinishing);
        JsonObject stored = call(api().getStudentList(w("institute_id", "1", "search", "Neha Desai"))).getAsJsonArray("data").get(0).getAsJsonObject();
        // The backend stores the upload and returns a path under /uploads/.
        assertTrue(stored.get("user_photo").getAsString().contains("/uploads/"));
        refresh(main);
        await(() -> names(rv, R.id.txt_student_name).contains("Neha Desai"));

        row(rv, 2, R.id.txt_delete).performClick();
        confirm();
        await(() -> count(rv) == 2);
        // Deleting the row leaves the two seeded students, both on screen and in the backend.
        assertEquals(2, call(api().getStudentList(w("institute_id", "1"))).getAsJsonArray("data").size());
    }

    @Test
    public void batchesTabAttendanceAndExamButtons() throws Exception {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        RecyclerView rv = openTab(main, R.id.navigation_exam_att);
        await(() -> count(rv) == 1);
        row(rv, 0, R.id.txt_attendance).performClick();
        Intent intent = awaitStarted(main);
        // The attendance screen receives the tapped Batch, id 1, under the data extra.
        assertEquals("1", ((Batch) intent.getSerializableExtra("data")).getBatchId());
        AttendanceActivity att = launch(AttendanceActivity.class, intent);
        ListView list = att.findViewById(R.id.list_students);
        await(() -> list.getCount() == 2);
        type(att, R.id.edit_date, "2024-08-01");
        // Only the first student is tapped and marked present; the untapped one is stored as
        // absent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        att.findViewById(R.id.txt_save).performClick();
        await(att::isFinishing);
        assertEquals("present", status("2"));
        assertEquals("absent", status("3"));

        // nobody in the batch: the save is refused
        call(api().deleteStudent(w("institute_id", "1", "user_id", "2")));
        call(api().deleteStudent(w("institute_id", "1", "user_id", "3")));
        // The same intent is reused, so the screen reloads the now empty batch and shows its empty
        // text.
        AttendanceActivity empty = launch(AttendanceActivity.class, intent);
        await(() -> empty.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE);
        empty.findViewById(R.id.txt_save).performClick();
        assertEquals(str(R.string.tabs_no_students), ShadowToast.getTextOfLatestToast());
        // A refused save keeps the screen open.
        assertFalse(empty.isFinishing());

        row(rv, 0, R.id.txt_exam).performClick();
        frame();
        // The batch row's exam button swaps ExamFragment into the home's container instead of
        // starting an activity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ExamFragment);
    }

    @Test
    public void settingsShowsUserSwitchesAndLogsOut() throws Exception {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        openTab(main, R.id.navigation_setting);
        assertEquals("Sunrise Institute", ((TextView) main.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(INSTITUTE, ((TextView) main.findViewById(R.id.txt_email)).getText().toString());
        main.findViewById(R.id.txt_switch_user).performClick();
        frame();
        // The switch-user action shows SwitchUserDialogFragment under the tag dialog.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SwitchUserDialogFragment);
        main.findViewById(R.id.txt_logout).performClick();
        Intent login = awaitStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout clears the task so the login screen is not stacked over the home, and the stored
        // login is cleared.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new UserShared(main).isLogin());
    }

    // ---- helpers

    private static JSONObject w(String... kv) throws Exception {
        // Takes alternating key and value strings, so an even count is expected.
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    private static RequestBody body(JSONObject o) {
        // Sends the JSON text as a text/plain body.
        return RequestBody.create(MediaType.get("text/plain"), o.toString());
    }

    /** The backend over HTTP (made after the test's backend has started). */
    private static DataAPI api() {
        // A new service per call reads the current base URL, so it follows the server started for
        // this test.
        return ServiceGenerator.createService(DataAPI.class);
    }

    private static JsonObject call(Call<JsonObject> c) throws Exception {
        // Runs on the calling thread; Retrofit gives a null body for a non-2xx answer.
        return c.execute().body();
    }

    private static String status(String uid) throws Exception {
        // Returns the status of the first entry in the user's attendance report.
        return call(api().getAttandanceVirtualReport(w("user_id", uid))).getAsJsonArray("data").get(0).getAsJsonObject().get("status").getAsString();
    }

    private static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Lets posted frames (layout, fragment transactions) run. */
    private static void frame() {
        // Also advances the looper clock by 50 ms, so posts delayed up to then run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static RecyclerView openTab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        frame();
        return main.findViewById(R.id.batch_recycler_view);
    }

    private static void refresh(MainActivity main) {
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.frame_container)).onRefresh();
    }

    private static void search(MainActivity main, String q) {
        // Opens the search view through the action_search menu item; its child 1 is taken as the
        // text field.
        shadowOf(main).clickMenuItem(R.id.action_search);
        PersistentSearchView sv = main.findViewById(R.id.searchview);
        assertTrue(sv.isSearching());
        ((EditText) sv.getChildAt(1)).setText(q);
    }

    private static int count(RecyclerView rv) {
        frame();
        // frame() runs first, so adapter changes posted by an answer that has just arrived are
        // counted.
        return rv.getAdapter().getItemCount();
    }

    /** The texts of view id in the laid-out rows. */
    private static List<String> names(RecyclerView rv, int id) {
        frame();
        List<String> l = new ArrayList<>();
        // Only rows laid out as children are read, not every adapter item.
        for (int i = 0; i < rv.getChildCount(); i++) l.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return l;
    }

    private static View row(RecyclerView rv, int pos, int id) {
        frame();
        // The view holder is null when that position has no laid-out row, so pos must be on
        // screen.
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a pick field and chooses the first entry of the list dialog it opens. */
    private static void pickFirst(View field) {
        Dialog before = ShadowDialog.getLatestDialog();
        field.performClick();
        // A different latest dialog shows that the list has opened; comparing against the earlier
        // one ignores stale dialogs.
        await(() -> ShadowDialog.getLatestDialog() != before);
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        lv.performItemClick(lv, 0, 0);
    }

    private static void confirm() {
        // Waits for the MaterialDialog confirmation, then presses its positive action.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }
}
