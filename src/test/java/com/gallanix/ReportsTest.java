/*
 * Checks the report screens, the fee and transaction views, and the opening of the online exam
 * link against backend data. store writes a mark and an attendance day through DataAPI before any
 * screen opens. Because of that, the first row of each list can be compared with an exact string.
 * assertRow waits for a list to fill and reads item 0. The online exam test installs PostShadow
 * for WebView, so the form the page posts can be read back.
 */
package com.gallanix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallanix.api.DataAPI;
import com.gallanix.model.Student;
import com.gallanix.progressreport124.R;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

public class ReportsTest extends AppTest {
    /** Records WebView.postUrl, which Robolectric's WebView does not. */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Hold the arguments of the last postUrl call; they stay null until the page posts.
         */
        String url, data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            // The body is kept as text so it can be compared with the expected form string.
            this.data = new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Stores a mark in exam 1 for the student, and a day of batch 1 where only `present` came. */
    private static void store(String userId, String mark, String present) throws Exception {
        DataAPI api = ServiceGenerator.createService(DataAPI.class);
        JSONObject result = new JSONObject().put("institute_id", "1").put("exam_id", "1")
                .put("result", new JSONArray().put(new JSONObject().put("user_id", userId).put("mark", mark)));
        // Both writes must return HTTP 200 before any screen is opened.
        assertEquals(200, api.addExamResult(result).execute().code());
        // present lists who attended, so any other user shows as absent; for example store("3",
        // "35", "2") gives user 3 a mark of 35 and an absent day.
        JSONObject day = new JSONObject().put("institute_id", "1").put("batch_id", "1").put("date", "2024-07-20").put("present", present);
        assertEquals(200, api.addBatchAttandance(day).execute().code());
    }

    private static void assertRow(ListView list, String text) {
        await(() -> list.getCount() > 0);
        // The adapter holds plain strings, so item 0 is compared directly with the formatted row.
        assertEquals(text, list.getItemAtPosition(0));
    }

    @Test
    public void reportTabShowsTheSignedInStudentsReport() throws Exception {
        // User 2 is the signed-in student and is the one listed in present, so the day shows as
        // present.
        store("2", "42", "2");
        StudentMainActivity main = signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class);
        main.findViewById(R.id.navigation_report).performClick();
        // The report tab's fragment is created after the tap, and its lists exist only once that
        // has happened.
        await(() -> main.findViewById(R.id.list_result) != null);
        assertRow(main.findViewById(R.id.list_result), "Unit Test 1 (2024-07-15): 42 / 50");
        assertRow(main.findViewById(R.id.list_attendance), "2024-07-20, Morning Batch: present");
    }

    @Test
    public void viewReportShowsTheChosenStudentsReport() throws Exception {
        store("3", "35", "2");
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        JSONObject query = new JSONObject().put("institute_id", "1").put("search", "Rahul");
        // Finds the student through the student search and passes the parsed Student under data,
        // which is where ViewReportActivity takes it from.
        Student rahul = new Gson().fromJson(ServiceGenerator.createService(DataAPI.class).getStudentList(query).execute().body().getAsJsonArray("data").get(0), Student.class);
        ViewReportActivity report = launch(ViewReportActivity.class, new Intent().putExtra("data", rahul));
        assertEquals("Rahul Mehta", ((TextView) report.findViewById(R.id.txt_name)).getText().toString());
        assertRow(report.findViewById(R.id.list_result), "Unit Test 1 (2024-07-15): 35 / 50");
        assertRow(report.findViewById(R.id.list_attendance), "2024-07-20, Morning Batch: absent");
    }

    @Test
    public void payFeeShowsThePaymentInfoUnpaid() {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        main.findViewById(R.id.img_payfee).performClick();
        // The fee dialog opens first and fills from the reply, so the status text is awaited
        // separately.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView status = dialog.findViewById(R.id.txt_status);
        await(() -> status.getText().length() > 0);
        assertEquals("unpaid", status.getText().toString());
        assertEquals("Yearly subscription", ((TextView) dialog.findViewById(R.id.txt_plan)).getText().toString());
        assertEquals("1200", ((TextView) dialog.findViewById(R.id.txt_amount)).getText().toString());
    }

    @Test
    public void myTransactionsListsTheOrders() {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        main.findViewById(R.id.btnMyTransaction).performClick();
        MyTransactionActivity orders = launch(MyTransactionActivity.class, awaitStarted(main));
        // One row per order: the description, then the amount, status and date on a second line.
        assertRow(orders.findViewById(R.id.list_order), "SMS pack of 1000\nAmount 250, pending, 2024-06-01");
    }

    @Test
    @Config(shadows = PostShadow.class)
    public void onlineExamPostsTheCredentialsToTheExamLink() throws Exception {
        StudentMainActivity main = signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class);
        // A one-element array lets the lambda keep the started intent.
        Intent[] next = new Intent[1];
        // the tap does nothing until the dashboard has arrived
        await(() -> {
            // Each poll taps again and takes whatever activity was started since.
            main.findViewById(R.id.lnr_online_exam).performClick();
            return (next[0] = shadowOf(main).getNextStartedActivity()) != null;
        });
        // Shadow.extract returns PostShadow because the Config annotation installs it for WebView.
        PostShadow web = Shadow.extract(launch(WebActivity.class, next[0]).findViewById(R.id.webview));
        assertEquals("http://localhost:" + server.port() + "/onlineExam", web.url);
        // The credentials arrive as a form-encoded body, with the at sign percent-escaped.
        assertEquals("email=student%40example.com&pass=student123", web.data);

        // an exam link that comes without credentials still opens
        new com.gallanix.shared.DataShared(main).setDashBoad(com.google.gson.JsonParser
                .parseString("{'online_exam': {'link': 'http://localhost/exam', 'post': []}}").getAsJsonObject());
        main.findViewById(R.id.lnr_online_exam).performClick();
        // With an empty post list the link is passed to the next screen under url instead of being
        // posted.
        assertEquals("http://localhost/exam", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }
}
