/*
 * Drives the inquiry screens from the institute's home: paging and search in the list, adding with
 * field checks, comments, sending an SMS, and deleting after confirmation. Fixture rows are
 * written and checked through the same Retrofit service the app uses, which post() calls
 * synchronously from the test thread. The screens' own results are awaited on the main looper, and
 * open() signs in again each time.
 */
package com.gallanix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gallanix.api.DataAPI;
import com.gallanix.model.Inquiry;
import com.gallanix.progressreport124.R;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InquiryTest extends AppTest {
    /** Calls the backend directly (setup and checks), as the institute. */
    private JsonObject post(String what, String... kv) throws Exception {
        DataAPI api = ServiceGenerator.createService(DataAPI.class);
        // Every call is made as institute 1 by user 1; a later pair with the same key replaces one
        // of these values.
        JSONObject o = new JSONObject().put("institute_id", "1").put("userid", "1");
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        // Unknown operation names fall through to the dashboard call.
        switch (what) {
            case "add": return api.addInquiry(o).execute().body();
            case "list": return api.getInquiry(o).execute().body();
            case "comment": return api.addInquiryComment(o).execute().body();
            default: return api.dashboard(o).execute().body();
        }
    }

    private String addRow(String name) throws Exception {
        return post("add", "name", name, "phone", "98765").getAsJsonObject("data").get("inquiry_id").getAsString();
    }

    /** Institute home -> inquiries, waiting for n rows. */
    private InquiryActivity open(int n) {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        main.findViewById(R.id.lnr_inquiry).performClick();
        InquiryActivity a = launch(InquiryActivity.class, awaitStarted(main));
        // Waits for exactly n rows, so n must equal the size of the first page the screen loads.
        await(() -> rows(a).getAdapter().getItemCount() == n);
        return a;
    }

    private static RecyclerView rows(InquiryActivity a) {
        return a.findViewById(R.id.inquiry_recycler_view);
    }

    private static void click(InquiryActivity a, int id) {
        RecyclerView rv = rows(a);
        await(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).findViewById(id).performClick();
    }

    @Test
    public void listsPagesAndSearches() throws Exception {
        for (int i = 1; i <= 12; i++) addRow("Visitor " + i);
        // The 12 rows load as a first page of 10; scrolling to the tenth row brings in the other
        // 2.
        InquiryActivity a = open(10);
        rows(a).scrollToPosition(9);
        await(() -> rows(a).getAdapter().getItemCount() == 12);
        ((EditText) ((ViewGroup) a.findViewById(R.id.searchview)).getChildAt(1)).setText("Visitor 12");
        await(() -> rows(a).getAdapter().getItemCount() == 1);
    }

    @Test
    public void addButtonAddsAnInquiryAndRefusesMissingNameOrPhone() throws Exception {
        InquiryActivity list = open(0);
        list.findViewById(R.id.fab).performClick();
        AddInquiryActivity a = launch(AddInquiryActivity.class, awaitStarted(list));
        ((EditText) a.findViewById(R.id.edit_name)).setText("Kiran Shah");
        a.findViewById(R.id.txt_add).performClick();
        assertEquals("Please enter name and phone", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edit_name)).setText("");
        ((EditText) a.findViewById(R.id.edit_phone)).setText("9876543210");
        a.findViewById(R.id.txt_add).performClick();
        // With the name cleared the add is refused again, and the backend confirms nothing was
        // stored.
        assertEquals(0, post("list").getAsJsonArray("data").size());
        ((EditText) a.findViewById(R.id.edit_name)).setText("Kiran Shah");
        a.findViewById(R.id.txt_add).performClick();
        await(a::isFinishing);
        ((SwipeRefreshLayout.OnRefreshListener) list.getSupportFragmentManager().findFragmentByTag("MaterialFragment")).onRefresh();
        await(() -> rows(list).getAdapter().getItemCount() == 1);
    }

    @Test
    public void commentsOfAnInquiry() throws Exception {
        // The comment is stored before the screen opens, so the comment list starts with one
        // entry.
        post("comment", "inquiry_id", addRow("Meera Joshi"), "comment", "Called back");
        InquiryActivity list = open(1);
        click(list, R.id.txt_comment);
        Intent i = awaitStarted(list);
        // The tapped row hands its Inquiry model to the next screen under the data extra.
        assertEquals("Meera Joshi", ((Inquiry) i.getSerializableExtra("data")).getName());
        AddInquiryCommentActivity a = launch(AddInquiryCommentActivity.class, i);
        ListView lv = a.findViewById(R.id.list_comment);
        await(() -> lv.getCount() == 1);
        a.findViewById(R.id.img_send).performClick();
        assertEquals("Please enter comment", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edit_comment)).setText("Visits on Monday");
        a.findViewById(R.id.img_send).performClick();
        await(() -> lv.getCount() == 2);
        // The new comment is at position 0, so newer comments come first; only the first line of
        // the item's text is compared.
        assertEquals("Visits on Monday", lv.getItemAtPosition(0).toString().split("\n")[0]);
    }

    @Test
    public void sendsSmsAndDeletesAfterConfirm() throws Exception {
        addRow("Dev Rao");
        InquiryActivity a = open(1);
        click(a, R.id.txt_sms);
        await(() -> "SMS sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // One SMS sent for one inquiry raises the dashboard's used count to 1.
        assertEquals("1", post("dashboard").getAsJsonObject("data").get("used_sms").getAsString());
        click(a, R.id.txt_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> rows(a).getAdapter().getItemCount() == 0);
        // The backend list is checked as well, so the row was deleted and not only hidden.
        assertEquals(0, post("list").getAsJsonArray("data").size());
    }
}
