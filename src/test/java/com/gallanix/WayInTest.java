/*
 * Covers how a user gets into the app and moves around it. That takes in splash routing by who is
 * signed in, login refusals and the institute and student dashboards. It also covers bottom
 * navigation and back handling, and homes whose dashboard reply is late or missing. The last tests
 * take in logout and account switching across saved accounts, and push-token and message handling.
 * Tests sign in through AppTest helpers and check seeded values on screen; several first change
 * the backend through DataAPI or reseed so the screen has something new to show. Saved accounts
 * persist in DataShared and UserShared across sign-ins, which is why the order of signIn calls
 * within a test matters.
 */
package com.gallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gallanix.api.DataAPI;
import com.gallanix.progressreport124.R;
import com.gallanix.service.LoadDataService;
import com.gallanix.service.MyFirebaseMessagingService;
import com.gallanix.shared.DataShared;
import com.gallanix.util.ServiceGenerator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class WayInTest extends AppTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of a standard alert dialog, so this reads the
        // text of whichever dialog was shown last.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The activity the splash screen goes to once its delay has passed. */
    private static String splashTarget() {
        // Builds a fresh splash on each call, so the route reflects whoever is signed in at that
        // moment.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Three seconds of looper time passes the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashRoutesByWhoIsSignedIn() {
        // With nobody signed in yet, the splash goes to login.
        assertEquals(LoginActivity.class.getName(), splashTarget());

        signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class);
        // A signed-in student goes straight to the student home.
        assertEquals(StudentMainActivity.class.getName(), splashTarget());

        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        // The loop below drains the services the sign-ins already started, so the next one read
        // after the splash is the one that routing started.
        Context app = RuntimeEnvironment.getApplication();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        assertEquals(MainActivity.class.getName(), splashTarget());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Routing an institute also starts LoadDataService.
        assertEquals(LoadDataService.class.getName(), service.getComponent().getClassName());
        // Runs the service by hand with flags 0 and start id 1, since Robolectric only records
        // started services.
        Robolectric.buildService(LoadDataService.class, service).create().startCommand(0, 1);
        DataShared data = new DataShared(app);
        // Waits for the service to save the medium list, then checks the other lists it fills
        // against the seeded counts.
        await(() -> data.getMediumList() != null && data.getMediumList().size() > 0);
        assertEquals(3, data.getStandardList().size());
        assertEquals(2, data.getStreamList().size());
        assertEquals(2, data.getBoardList().size());
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtlogin).performClick();
        assertEquals("Please Enter Emailid & Password !!", ShadowToast.getTextOfLatestToast());
        // The refused tap started no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.editemail)).setText(INSTITUTE);
        ((EditText) login.findViewById(R.id.editpassword)).setText("wrong");
        login.findViewById(R.id.txtlogin).performClick();
        // A wrong password is refused by the backend; the toast starts with Failed and names the
        // password.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Failed"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password"));
        // Login still starts nothing after the failed attempt.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void instituteHomeShowsStoredRowsAndSwitchesTabs() throws Exception {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        // Waits for the dashboard reply to fill the totals.
        await(() -> text(main, R.id.txt_total_student).length() > 0);
        // The seeded institute has two students and one batch; its one exam is why the total rises
        // to 2 after the exam below is added.
        assertEquals("2", text(main, R.id.txt_total_student));
        assertEquals("1", text(main, R.id.txt_total_batch));
        assertEquals("Sunrise Institute", text(main, R.id.txt_institute_name));
        assertEquals("Unit Test 1", text(main, R.id.txt_last_exam));
        assertEquals("Morning Batch", text(main, R.id.txt_batch_name));
        assertNotNull(((BarChart) main.findViewById(R.id.barchart)).getData());

        // a new exam at the backend shows after a refresh
        JSONObject exam = new JSONObject().put("institute_id", "1").put("exam_name", "Final")
                .put("exam_date", "2024-09-01").put("total_mark", "100").put("batch_id", "1");
        // A second exam is added at the backend; the refresh fetches the dashboard again, so the
        // total becomes 2 and Final becomes the last exam.
        assertEquals(200, ServiceGenerator.createService(DataAPI.class).addExam(exam).execute().code());
        // Home is found by its fragment tag, and the fragment itself is the refresh listener.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        ((SwipeRefreshLayout.OnRefreshListener) home).onRefresh();
        await(() -> text(main, R.id.txt_total_exam).equals("2"));
        assertEquals("Final", text(main, R.id.txt_last_exam));

        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_exam);
        // Idling runs the fragment transaction that the tab change posted; the container's tag
        // then names the fragment shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ExamFragment", main.findViewById(R.id.frame_container).getTag());
        main.onBackPressed();
        // back itself marks home, before the home fragment is created
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        // After back, only home is checked, not the tab that was left.
        assertFalse(nav.getMenu().findItem(R.id.navigation_exam).isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the transaction runs, the home fragment is back and the chat button shows again.
        assertEquals("HomeFragment", main.findViewById(R.id.frame_container).getTag());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fb_chat).getVisibility());
        main.onBackPressed();
        // Back from home finishes the activity instead of switching tabs.
        assertTrue(main.isFinishing());
    }

    /** Refreshes home and leaves it for another tab before the reply is handled, then lets the reply come. */
    private static void leaveHomeEarly(androidx.appcompat.app.AppCompatActivity home, String homeTag, int tab) {
        ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().findFragmentByTag(homeTag)).onRefresh();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(tab);
        // Commits the tab switch now, so home is gone before the refresh reply is handled.
        home.getSupportFragmentManager().executePendingTransactions();
        // A one-second deadline used with await gives the late reply time to arrive at a home no
        // longer shown; the test only needs nothing to fail meanwhile.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void homesSurviveALateOrMissingDashboard() throws Exception {
        // A non-empty admin message gives the late institute reply a dialog to show, as
        // instituteHomeShowsTheAdminMessage checks.
        reseed("\"general\": \"\"", "\"general\": \"Renew your plan\"");
        leaveHomeEarly(signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class), "HomeFragment", R.id.navigation_exam);
        // Gives the late student reply a non-empty user_photo to handle.
        reseed("\"user_photo\": \"\"", "\"user_photo\": \"photo.png\"");
        leaveHomeEarly(signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class), "StudentHomeFragment", R.id.navigation_material);

        // With the server stopped the dashboard request fails; the home shows Fail and must still
        // respond to taps.
        server.stop();
        MainActivity offline = launch(MainActivity.class, new Intent());
        await(() -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        int[] options = {R.id.txt_send_sms, R.id.txt_auto_audio_call, R.id.txt_notifaction, R.id.txt_send_email};
        for (int i = 0; i < options.length; i++) {
            offline.findViewById(options[i]).performClick();
            // Each send option still starts the bulk screen with its type, from 1 for SMS to 4 for
            // email; the third option, notification, gives 3.
            assertEquals(i + 1, shadowOf(offline).getNextStartedActivity().getIntExtra("sendtype", 0));
        }
    }

    @Test
    public void instituteHomeShowsTheAdminMessage() throws Exception {
        reseed("\"general\": \"\"", "\"general\": \"Renew your plan\"");
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        // Waits until the dialog is showing, not only created.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Once reseeded to non-empty, the general message is shown as the home's alert text.
        assertEquals("Renew your plan", dialogMessage());
    }

    @Test
    public void studentHomeShowsItsDashboardAndPayFeeDialog() throws Exception {
        JSONObject attendance = new JSONObject().put("institute_id", "1").put("batch_id", "1")
                .put("date", "2024-07-01").put("present", "2");
        // Attendance for the student's batch with user 2 present gives the student charts data to
        // draw.
        assertEquals(200, ServiceGenerator.createService(DataAPI.class).addBatchAttandance(attendance).execute().code());
        StudentMainActivity home = signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class);
        await(() -> text(home, R.id.txt_student_name).length() > 0);
        assertEquals("Asha Patel", text(home, R.id.txt_student_name));
        assertEquals("Morning Batch", text(home, R.id.txt_batch_name));
        assertEquals("Unit Test 1", text(home, R.id.txt_shedual_exam));
        // The bar chart fills from the reply, and by then the pie chart is expected to be filled
        // too.
        await(() -> ((BarChart) home.findViewById(R.id.barchart)).getData() != null);
        assertNotNull(((PieChart) home.findViewById(R.id.piechart)).getData());

        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_payfee);
        // Pay fee in the student navigation opens a dialog with the msg_payfee text.
        assertEquals(home.getString(R.string.msg_payfee), dialogMessage());
    }

    @Test
    public void studentLogoutSignsInTheNextSavedAccountOrReturnsToLogin() throws Exception {
        // Signing in the institute and then the student leaves two saved accounts.
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        StudentMainActivity home = signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out the student switches to the other saved account, the institute, and leaves
        // one entry in the saved list.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertEquals(MainActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
        assertEquals(1, new DataShared(home).getSwitchUserList().size());

        MainActivity main = launch(MainActivity.class, new Intent());
        StudentMainActivity again = signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class);
        // Removes the other saved account with deleteSwitchuser(1), so this logout has none to
        // switch to.
        new DataShared(again).deleteSwitchuser(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(again).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
        // After that logout, UserShared no longer reports a login.
        assertFalse(new com.gallanix.shared.UserShared(main).isLogin());

        // the saved institute account no longer signs in
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        // Changes the institute's password at the backend, so its saved credentials no longer sign
        // in and logout falls back to login.
        reseed(INSTITUTE_PASS, "renewed");
        StudentMainActivity third = signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(third).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), awaitStarted(third).getComponent().getClassName());
    }

    @Test
    public void switchUserListsSavedAccountsAndSignsIn() {
        signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class);
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        main.findViewById(R.id.lnr_switch_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.single_fragment_recycler_view);
        // Both saved accounts are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        // Measuring and laying out the list creates its row views, so they can be read and
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Row order is not assumed; the student's row is found by its email.
        int student = ((TextView) list.getChildAt(0).findViewById(R.id.txt_email)).getText().toString().equals(STUDENT) ? 0 : 1;
        list.getChildAt(student).performClick();
        // Tapping a saved student account signs in as that student.
        assertEquals(StudentMainActivity.class.getName(), awaitStarted(main).getComponent().getClassName());

        MainActivity again = launch(MainActivity.class, new Intent());
        again.findViewById(R.id.lnr_switch_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add-user entry leads to login for a new account.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_user).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushTokenIsStoredAndMessagesShowOnTheHomeScreen() {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A one-element array lets the anonymous receiver hand back the action it got.
        String[] got = new String[1];
        LocalBroadcastManager.getInstance(main).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { got[0] = intent.getAction(); }
        }, new android.content.IntentFilter("registrationComplete"));
        // A new token is saved in ah_firebase under regId and announced through a local
        // registrationComplete broadcast.
        service.onNewToken("token-1");
        // Idling delivers the local broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("registrationComplete", got[0]);
        assertEquals("token-1", main.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        // A data message with a message field shows as a toast on the open home.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("message", "Exam tomorrow").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Push notification: Exam tomorrow", ShadowToast.getTextOfLatestToast());
    }
}
