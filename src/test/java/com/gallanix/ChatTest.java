/*
 * Drives the chat screens end to end against the seeded backend: thread lists for both roles,
 * one-to-one and group threads, sending, read receipts, the profile behind a title, FAQ navigation
 * and recovery from failed requests. Data the other party would create is posted straight to the
 * backend by api() and thread(), while the app's own requests are awaited on the main looper.
 * rows() turns a RecyclerView into one string per laid-out row, so assertions compare visible
 * text.
 */
package com.gallanix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallanix.chat.AddChatUserActivity;
import com.gallanix.chat.AddGroupChatUserActivity;
import com.gallanix.chat.ChatActivity;
import com.gallanix.chat.ChatListActivity;
import com.gallanix.chat.FAQActivity;
import com.gallanix.chat.StudentProfileActivity;
import com.gallanix.progressreport124.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ChatTest extends AppTest {
    /**
     * Matches any text containing a two-digit day and month, a four-digit year and an hh:mm time,
     * so rows are checked for a timestamp without fixing its value.
     */
    private static final String DATE = ".*\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d.*";

    @Test
    public void chatListShowsOwnThreadsAndFilters() throws Exception {
        String t = thread("2", "Hello Asha");
        thread("3", "Hello Rahul");
        api("inbox/thread_detail", "{'user_id':'2','thread_id':'" + t + "'}");
        ChatListActivity list = chatList(signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class));
        RecyclerView rv = list.findViewById(R.id.rvChatList);
        // One thread per student was created above, so the institute sees exactly two rows.
        assertEquals(2, rows(rv).size());
        String asha = rows(rv).stream().filter(r -> r.contains("Asha Patel")).findFirst().get();
        assertTrue(asha, asha.contains("Hello Asha") && asha.matches(DATE));
        ((EditText) list.findViewById(R.id.edit_search_studentname)).setText("rahul");
        await(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(rows(rv).get(0).contains("Rahul Mehta"));

        ChatListActivity mine = chatList(signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class));
        List<String> rows = rows(mine.findViewById(R.id.rvChatList));
        // The student sees only the thread made with user 2, shown under the institute's name.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Sunrise Institute") && rows.get(0).contains("Hello Asha"));
        // Students can neither start threads nor search, so both controls are hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.fbAddChatUser).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.edit_search_studentname).getVisibility());
    }

    @Test
    public void leavingTheChatListWhileItLoadsClosesItsDialog() {
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        ActivityController<ChatListActivity> c;
        synchronized (server) { // the stand-in answers under this lock, so the list request waits
            // The activity is built inside the lock, so the list request is still unanswered when
            // the dialog is checked and the activity is destroyed.
            c = Robolectric.buildActivity(ChatListActivity.class).setup();
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            c.pause().stop().destroy();
            // Destroying the screen must close its progress dialog even though no answer has come.
            assertFalse(wait.isShowing());
        }
        RecyclerView rv = c.get().findViewById(R.id.rvChatList);
        await(() -> rv.getAdapter() != null); // the late reply finds the screen gone
    }

    @Test
    public void newChatWithAStudentCreatesTheThread() {
        ChatListActivity list = chatList(signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class));
        // The fresh seed holds no threads, so the list starts empty.
        assertEquals(0, rows(list.findViewById(R.id.rvChatList)).size());
        list.findViewById(R.id.fbAddChatUser).performClick();
        AddChatUserActivity pick = launch(AddChatUserActivity.class, awaitStarted(list));
        RecyclerView users = pick.findViewById(R.id.rvChatList);
        await(() -> users.getAdapter() != null);
        // indexOf needs the row's joined visible text, name then batch, to equal this string
        // exactly; any other text gives -1.
        users.getChildAt(rows(users).indexOf("Rahul Mehta Morning Batch")).performClick();
        ChatActivity chat = launch(ChatActivity.class, awaitStarted(pick));
        assertEquals("Rahul Mehta", ((TextView) chat.findViewById(R.id.tvTitle)).getText().toString());
        send(chat, "Hi Rahul");
        RecyclerView msgs = chat.findViewById(R.id.rv_message_list);
        await(() -> msgs.getAdapter().getItemCount() == 1);
        assertTrue(rows(msgs).get(0).startsWith("Hi Rahul"));

        // A new sign-in reopens the list from the backend, which must now show the thread with its
        // last message.
        ChatListActivity again = chatList(signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class));
        String row = rows(again.findViewById(R.id.rvChatList)).get(0);
        assertTrue(row, row.contains("Rahul Mehta") && row.contains("Hi Rahul"));
    }

    @Test
    public void groupChatNeedsANameAndStudents() throws Exception {
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        AddChatUserActivity pick = launch(AddChatUserActivity.class, new Intent());
        pick.findViewById(R.id.act_create_group).performClick();
        AddGroupChatUserActivity group = launch(AddGroupChatUserActivity.class, awaitStarted(pick));
        RecyclerView users = group.findViewById(R.id.rvChatList);
        // The two seeded students must have loaded before the validations are checked.
        await(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 2);
        group.findViewById(R.id.actNext).performClick();
        // The name is checked before the selection, so this message comes first.
        assertEquals("Please enter group name.", alert());
        ((EditText) group.findViewById(R.id.edGroupName)).setText("Science Club");
        group.findViewById(R.id.actNext).performClick();
        assertEquals("Please select students.", alert());
        rows(users);
        users.getChildAt(0).performClick();
        // Tapping one student and then select-all leaves both selected, which the per-user check
        // below confirms.
        group.findViewById(R.id.act_select_all).performClick();
        group.findViewById(R.id.actNext).performClick();
        Intent next = awaitStarted(group);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Science Club", next.getStringExtra("ThreadName"));
        assertTrue(group.isFinishing());
        for (String uid : new String[]{"2", "3"})
            assertTrue(api("inbox/home", "{'user_id':'" + uid + "'}").toString().contains("Science Club"));
    }

    @Test
    public void studentPickersRecoverFromFailedRequests() {
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        AddGroupChatUserActivity group = launch(AddGroupChatUserActivity.class, new Intent());
        RecyclerView users = group.findViewById(R.id.rvChatList);
        await(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 2);
        ((EditText) group.findViewById(R.id.edGroupName)).setText("Science Club");
        group.findViewById(R.id.act_select_all).performClick();
        // With the server stopped, each following request gets no answer, so each screen is
        // expected to show the short Fail toast and close its dialog.
        server.stop();
        group.findViewById(R.id.actNext).performClick();
        failed();

        // This picker's own list load fails at launch, which leaves it with no students.
        AddChatUserActivity pick = launch(AddChatUserActivity.class, new Intent());
        failed();
        ((EditText) pick.findViewById(R.id.edit_search_studentname)).setText("asha");
        pick.findViewById(R.id.act_create_group).performClick();
        // Opened from a picker whose load failed, this screen's load fails too, and its list stays
        // empty.
        AddGroupChatUserActivity empty = launch(AddGroupChatUserActivity.class, awaitStarted(pick));
        failed();
        ((EditText) empty.findViewById(R.id.edit_search_studentname)).setText("asha");
        ((EditText) empty.findViewById(R.id.edGroupName)).setText("Science Club");
        empty.findViewById(R.id.act_select_all).performClick();
        empty.findViewById(R.id.actNext).performClick();
        // Select-all over an empty list selects nobody, so the name is accepted but the selection
        // check refuses.
        assertEquals("Please select students.", alert());
    }

    @Test
    public void chatShowsSendsAndTellsWhoReadAMessage() throws Exception {
        String t = thread("2", "Hello Asha");
        ChatListActivity list = chatList(signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class));
        RecyclerView threads = list.findViewById(R.id.rvChatList);
        // Lays out the thread list so its first row exists as a child view that can be clicked.
        rows(threads);
        threads.getChildAt(0).performClick();
        ChatActivity chat = launch(ChatActivity.class, awaitStarted(list));
        RecyclerView msgs = chat.findViewById(R.id.rv_message_list);
        await(() -> msgs.getAdapter().getItemCount() == 1);
        // Whitespace-only text is refused with a toast, so nothing is sent.
        send(chat, "  ");
        assertEquals("Please enter some message.", ShadowToast.getTextOfLatestToast());
        send(chat, "Second");
        await(() -> msgs.getAdapter().getItemCount() == 2);
        // Sent messages are appended after the earlier ones, so the new message is row 1.
        assertTrue(rows(msgs).get(1).startsWith("Second"));

        // User 2 opens the thread only now, after the chat screen has loaded, so the read is
        // recorded before the bubble is tapped.
        api("inbox/thread_detail", "{'user_id':'2','thread_id':'" + t + "'}");
        msgs.getChildAt(0).findViewById(R.id.lin_chat_bubble).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Hello Asha", ((TextView) d.findViewById(R.id.txtMessage)).getText().toString());
        List<String> reads = rows(d.findViewById(R.id.relMessageReadTime));
        // Only user 2 has read the message, giving one entry with the reader's name and a
        // timestamp.
        assertEquals(1, reads.size());
        assertTrue(reads.get(0), reads.get(0).startsWith("Asha Patel") && reads.get(0).matches(DATE));
    }

    @Test
    public void titleOpensTheProfileWithTheMothersNumber() throws Exception {
        String t = thread("2", "Hello Asha");
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("ThreadId", t).putExtra("ThreadName", "Asha Patel"));
        RecyclerView msgs = chat.findViewById(R.id.rv_message_list);
        await(() -> msgs.getAdapter().getItemCount() == 1);
        chat.findViewById(R.id.tvTitle).performClick();
        StudentProfileActivity p = launch(StudentProfileActivity.class, awaitStarted(chat));
        assertEquals("Asha Patel", text(p, R.id.tv_student_name));
        // The student, father and mother numbers each come from the seeded profile and must appear
        // in separate fields.
        assertEquals("9876511111", text(p, R.id.tv_student_student_number));
        assertEquals("9876522222", text(p, R.id.tv_student_father_number));
        assertEquals("9876533333", text(p, R.id.tv_student_mother_number));
    }

    @Test
    public void faqOpensFromTheChatListAndBackReturns() {
        ChatListActivity list = chatList(signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class));
        list.findViewById(R.id.faq).performClick();
        FAQActivity faq = launch(FAQActivity.class, awaitStarted(list));
        faq.findViewById(R.id.ivBack).performClick();
        assertTrue(faq.isFinishing());
    }

    /** Opens the chat list from a home screen's chat button and waits for it to load. */
    private static ChatListActivity chatList(Activity home) {
        home.findViewById(R.id.fb_chat).performClick();
        ChatListActivity list = launch(ChatListActivity.class, awaitStarted(home));
        // The test takes a non-null adapter as the sign that the first load has finished.
        await(() -> ((RecyclerView) list.findViewById(R.id.rvChatList)).getAdapter() != null);
        return list;
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edMessage)).setText(text);
        chat.findViewById(R.id.ivSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the toast of a request the stopped stand-in refused; the screen no longer waits. */
    private static void failed() {
        await(() -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clears the toast so the next call waits for a new Fail toast instead of matching this
        // one.
        ShadowToast.reset();
    }

    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the standard alert's message view, then dismisses the dialog so it no longer
        // covers the screen.
        String s = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.dismiss();
        return s;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the list out and gives each row's visible texts joined by spaces. */
    private static List<String> rows(RecyclerView rv) {
        // An explicit 720 by 2000 pixel layout makes the RecyclerView create its row views; only
        // rows that fit in that space become children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 2000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder b = new StringBuilder();
            collect(rv.getChildAt(i), b);
            out.add(b.toString().trim());
        }
        return out;
    }

    private static void collect(View v, StringBuilder b) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Texts are appended depth first, so a row with a name TextView followed by a message
        // TextView reads as the name, a space, then the message.
        if (v instanceof TextView && ((TextView) v).length() > 0) b.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }

    /** A one-to-one thread of the institute with a student, holding one message of the institute. */
    private String thread(String student, String text) throws Exception {
        // User 1 opens a one-to-one thread with the given student; the backend returns the
        // thread's id under data.thread_id.
        String t = api("inbox/addThread", "{'user_id':'1','other_user_ids':'" + student + "'}").getAsJsonObject("data").get("thread_id").getAsString();
        // The text goes into the JSON as it is, so callers pass text without quotes or
        // backslashes.
        api("inbox/sendMessage", "{'user_id':'1','thread_id':'" + t + "','message':'" + text + "'}");
        return t;
    }

    /** Posts a chat request to the backend stand-in, as the other party would. */
    private JsonObject api(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Single quotes are swapped for double quotes so callers can write JSON inside Java
        // strings; any apostrophe inside a value would be swapped too.
        c.getOutputStream().write(json.replace('\'', '"').getBytes(UTF_8));
        // getInputStream throws IOException for an error status, so a refused call fails the test.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), UTF_8)).getAsJsonObject();
    }
}
