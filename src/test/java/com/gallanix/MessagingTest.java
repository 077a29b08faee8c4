/*
 * Drives the messaging screens end to end in Robolectric against the backend that the AppTest base
 * points at. The screens covered are bulk sends on each channel, the audio recorder, notification
 * lists, snap share, refer a friend and leave applications. Each test signs in and reaches a
 * screen, either by tapping a home entry through open or by launching it directly. It then fills
 * fields, taps send and reads the latest toast. send waits for the screen to finish, which is how
 * a successful send shows; refusals are checked by their toast while the screen stays open. Rows
 * written earlier, through the UI or DataAPI, are what later assertions read back.
 */
package com.gallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallanix.api.DataAPI;
import com.gallanix.fragment.HomeFragment;
import com.gallanix.progressreport124.R;
import com.gallanix.util.ServiceGenerator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MessagingTest extends AppTest {
    /** Taps a home entry and opens the screen it starts. */
    private static <T extends Activity> T open(Activity home, int id, Class<T> cls) {
        home.findViewById(id).performClick();
        Intent next = awaitStarted(home);
        // Fails at once if the tap started some other screen, before launching the intent that was
        // actually started.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** The list dialog a tap opens (past the progress dialog). */
    private static AlertDialog dialog(View tap) {
        // Remembers the dialog shown before the tap, so a leftover dialog from an earlier step
        // cannot end the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        tap.performClick();
        // A progress dialog may show first; only a newer dialog that is an AlertDialog ends the
        // wait.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void send(Activity a) {
        a.findViewById(R.id.txt_send).performClick();
        // A successful send finishes the activity, so waiting on isFinishing waits for the reply;
        // callers use this only where the send is expected to succeed.
        await(a::isFinishing);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * sendtype picks the channel. The home's four send entries start this screen with 1 to 4 in
     * the order SMS, audio call, notification, email, as homesSurviveALateOrMissingDashboard
     * checks, so 1 is SMS and 2 the audio call. Launching directly skips the home tap.
     */
    private static BulkSmsActivity bulk(int sendtype) {
        signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        return launch(BulkSmsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BulkSmsActivity.class).putExtra("sendtype", sendtype));
    }

    /** The first row of the notification screen a home's bell opens. */
    private static String firstNotification(Activity home) {
        NotificationActivity a = open(home, R.id.img_notification, NotificationActivity.class);
        ListView list = a.findViewById(R.id.list_notification);
        // Waits for the list to fill from the backend reply.
        await(() -> list.getCount() > 0);
        // Builds the first row through the adapter rather than reading a child of the ListView, so
        // no layout pass is needed.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.txt_title)).getText() + ": " + ((TextView) row.findViewById(R.id.txt_message)).getText();
    }

    @Test
    public void bulkSendsFromHomeAreCounted() {
        MainActivity main = signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class);
        TextView sms = main.findViewById(R.id.tv_used_sms);
        // Waits until the used-SMS counter has been filled before sending, so the later change to
        // 2 comes from the refresh.
        await(() -> sms.getText().length() > 0);
        // One send per channel; each pass picks and confirms the first batch in the batch dialog,
        // and waits until its name is in the field.
        for (int id : new int[]{R.id.txt_send_sms, R.id.txt_auto_audio_call, R.id.txt_notifaction, R.id.txt_send_email}) {
            BulkSmsActivity a = open(main, id, BulkSmsActivity.class);
            AlertDialog batches = dialog(a.findViewById(R.id.edit_batch_name));
            batches.getListView().performItemClick(null, 0, 0);
            batches.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            EditText batch = a.findViewById(R.id.edit_batch_name);
            await(() -> batch.getText().toString().equals("Morning Batch"));
            // Only the SMS channel picks its text from a template list; the other channels need a
            // typed message.
            if (id == R.id.txt_send_sms) dialog(a.findViewById(R.id.txt_template)).getListView().performItemClick(null, 0, 0);
            else type(a, R.id.edit_message, "Exam on Monday");
            send(a);
            // The chosen batch holds two students, so each send reports 2.
            assertEquals("Sent to 2 students", toast());
        }
        ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container)).onRefresh();
        // One send per channel reached two students, so after the refresh every used counter reads
        // 2.
        await(() -> sms.getText().toString().equals("2"));
        for (int id : new int[]{R.id.tv_used_audio, R.id.tv_used_notification, R.id.tv_used_email})
            assertEquals("2", ((TextView) main.findViewById(id)).getText().toString());
    }

    @Test
    public void bulkSendWithoutMessageIsRefused() {
        // The SMS screen with an empty message field: the toast refuses it and the screen stays
        // open.
        BulkSmsActivity a = bulk(1);
        a.findViewById(R.id.txt_send).performClick();
        assertEquals("Please enter message", toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void audioCallRecordButtonStartsTheRecorder() {
        // Type 2 is the audio-call screen; its record button asks the system recorder for a result
        // with request code 0.
        BulkSmsActivity a = bulk(2);
        a.findViewById(R.id.txt_record).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, started.intent.getAction());
        assertEquals(0, started.requestCode);
    }

    @Test
    public void notificationsListWhatTheBackendHolds() throws Exception {
        DataAPI api = ServiceGenerator.createService(DataAPI.class);
        // Writes a leave for user 2 with reason code 1 and a notification-type bulk send (sendtype
        // 3) straight through the API, so both notification lists have a first row to show.
        api.applyLeave(new JSONObject().put("user_id", "2").put("from_date", "2024-08-01").put("to_date", "2024-08-02").put("reason", "1")).execute();
        api.sendBulkSMS(new JSONObject().put("institute_id", "1").put("sendtype", 3).put("smstemplate", "Exam on Monday")).execute();
        // The institute's first row is the leave, with reason code 1 shown as Sick leave; the
        // student's first row is the bulk message, titled with the institute's name.
        assertEquals("Leave application: Asha Patel (Morning Batch): 2024-08-01 to 2024-08-02 - Sick leave",
                firstNotification(signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class)));
        assertEquals("Sunrise Institute: Exam on Monday", firstNotification(signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class)));
    }

    @Test
    public void snapShareSendsAPickedPhotoAndRefusesAnEmptyOne() throws Exception {
        SnapShareActivity a = open(signIn(INSTITUTE, INSTITUTE_PASS, MainActivity.class), R.id.lnr_snap_share, SnapShareActivity.class);
        // Sending before any photo is picked is refused.
        a.findViewById(R.id.txt_send).performClick();
        assertEquals("Please select photo", toast());
        a.findViewById(R.id.edit_photo).performClick();
        // The picker result only carries a path, so a temporary file holding a few bytes is enough
        // here.
        File photo = File.createTempFile("snap", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // Answers the picker request that the photo tap started, returning the file path in a list
        // under SELECTED_PHOTOS.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(List.of(photo.getPath()))));
        type(a, R.id.edit_message, "Science fair");
        send(a);
        assertEquals("Snap shared successfully", toast());
    }

    @Test
    public void referAFriendSendsAndRefusesAMissingPhone() {
        ReferToFriendActivity a = open(signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class), R.id.img_refer_to_friend, ReferToFriendActivity.class);
        type(a, R.id.edit_name, "Kiran Shah");
        // With only a name typed, the send is refused.
        a.findViewById(R.id.txt_send).performClick();
        assertEquals("Please enter name and phone", toast());
        type(a, R.id.edit_phone, "9876577777");
        type(a, R.id.edit_email, "kiran@example.com");
        send(a);
        assertEquals("Thank you for referring your friend", toast());
    }

    @Test
    public void leaveIsSentAndStoredAndAMissingDateRefused() throws Exception {
        LeaveApplicationActivity a = open(signIn(STUDENT, STUDENT_PASS, StudentMainActivity.class), R.id.txt_apply_for_leave, LeaveApplicationActivity.class);
        // Picks the first reason, which the final assertion expects to read as Sick leave.
        dialog(a.findViewById(R.id.txt_reason)).getListView().performItemClick(null, 0, 0);
        a.findViewById(R.id.txt_send).performClick();
        assertEquals("Please select from and to date", toast());
        for (int id : new int[]{R.id.edit_from_date, R.id.edit_to_date}) {
            a.findViewById(id).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from zero, so 7 is August; the from field gets day 1 and the
            // to field day 2.
            picker.updateDate(2024, 7, id == R.id.edit_from_date ? 1 : 2);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits until the chosen date is written into the field before the next picker opens.
            await(() -> ((EditText) a.findViewById(id)).length() > 0);
        }
        send(a);
        assertEquals("Leave applied successfully", toast());
        // Reads the institute's notifications back through the API, which shows the leave was
        // stored and not only acknowledged by the toast.
        String stored = ServiceGenerator.createService(DataAPI.class).getNotification(new JSONObject().put("institute_id", "1")).execute().body().toString();
        assertTrue(stored, stored.contains("2024-08-01 to 2024-08-02 - Sick leave"));
    }
}
