/*
 * Drives the home dashboard screen: it inflates the layout, routes every tappable view through one
 * click handler, and loads dashboard data once the view is laid out and again on each
 * swipe-to-refresh. getDashboard posts the stored user id. On a 200 reply it saves the "data"
 * object through DataShared, reads it back into the dashboard field and hands it to setData, which
 * fills the counters, latest exam and batch, bar chart, logo, social links and image banner. The
 * dashboard field stays null until the first successful load, and the click handler checks it, so
 * taps made earlier still work. Errors and network failures only stop the refresh spinner and show
 * a toast.
 */
package com.gallanix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.JsonObject;
import com.gallanix.AttendanceActivity;
import com.gallanix.BulkSmsActivity;
import com.gallanix.GalleryActivity;
import com.gallanix.InquiryActivity;
import com.gallanix.MaterialActivity;
import com.gallanix.MyTransactionActivity;
import com.gallanix.NotificationActivity;
import com.gallanix.ReferToFriendActivity;
import com.gallanix.ResultActivity;
import com.gallanix.SnapShareActivity;
import com.gallanix.VideoActivity;
import com.gallanix.api.DataAPI;
import com.gallanix.dialog.PayfeeDialogFragment;
import com.gallanix.dialog.SwitchUserDialogFragment;
import com.gallanix.model.Batch;
import com.gallanix.model.Dashboard;
import com.gallanix.model.Exam;
import com.gallanix.model.ExamChart;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.GlideImageLoader;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Utils;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for all its views and as the refresh listener, so a single onClick
 * switch on view id routes taps and onRefresh reloads the dashboard.
 */
public class HomeFragment extends Fragment implements View.OnClickListener ,SwipeRefreshLayout.OnRefreshListener{

    public static final String Tag = HomeFragment.class.getSimpleName();
    private LinearLayout lnr_material,lnr_video,lnr_inquiry,lnr_gallery,lnr_switch_user,lnr_online_exam,lnr_snap_share;
    private TextView txt_total_student,txt_total_batch,txt_material_upload,txt_total_exam,txt_auto_audio_call,txt_send_sms,txt_notification,txt_email;
    private TextView txt_last_exam,txt_exam_date,txt_exam_batch,txt_result,txt_total_exam_chart,txt_batch_date,txt_batch_name,txt_attendance;
    private TextView txt_institute_name, txt_last_login;

    /**
     * Per-channel usage counters; the four used views are looked up in initialize and filled from
     * the dashboard in setData.
     */
    private TextView tvUsedAudio, tvUsedSms,tvUsedEmail, tvUsedNotification,
                    tvTotalAudio, tvTotalEmail, tvTotalSms, tvTotalNotification;

    /**
     * Context captured in onAttach; used for toasts and for starting the transaction, result and
     * attendance screens.
     */
    private Context mcontext;
    private DataAPI dataAPI;
    private Banner banner;
    private BarChart barChart;
    private ImageView img_user,img_facebook,img_google,img_twitter,img_snap_share,img_refer_to_friend,img_virtual_class,img_notification,img_payfee;
    private SwipeRefreshLayout swipe_refresh_layout;

    private UserShared userShared;
    private DataShared dataShared;
    private ProgressDialog progressdialog;
    private AppCompatButton btnMyTransaction;
    /**
     * Latest dashboard read back from shared storage; null until the first 200 reply, and both
     * onClick and setSlider read it.
     */
    private Dashboard dashboard = null;

    public HomeFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext=context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Utils.setBottomNavigationPostion((AppCompatActivity) getActivity(), R.id.navigation_home);
        initialize(view);
        return view;
    }

    /**
     * Creates the shared-storage helpers and API service that getDashboard relies on, so the post
     * at the end can only start a load after they exist.
     */
    private void initialize(View view) {
        swipe_refresh_layout=view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);

        userShared = new UserShared(getActivity());
        dataShared = new DataShared(getActivity());
        dataAPI = ServiceGenerator.createService(DataAPI.class);

        progressdialog=new ProgressDialog(getActivity());
        progressdialog.setTitle("Please wait..");
        progressdialog.setCancelable(false);

        banner = (Banner) view.findViewById(R.id.banner);
        barChart = view.findViewById(R.id.barchart);
        txt_institute_name = view.findViewById(R.id.txt_institute_name);
        txt_total_student = view.findViewById(R.id.txt_total_student);
        txt_total_batch = view.findViewById(R.id.txt_total_batch);
        txt_material_upload = view.findViewById(R.id.txt_material_upload);
        txt_total_exam = view.findViewById(R.id.txt_total_exam);
        txt_last_login = view.findViewById(R.id.txt_last_login);
        img_user = view.findViewById(R.id.img_user);
        btnMyTransaction = (AppCompatButton) view.findViewById(R.id.btnMyTransaction);
        img_virtual_class = view.findViewById(R.id.iv_virtualclass);
        img_notification = view.findViewById(R.id.img_notification);
        img_payfee = view.findViewById(R.id.img_payfee);
        img_refer_to_friend = view.findViewById(R.id.img_refer_to_friend);
        img_snap_share = view.findViewById(R.id.img_snap_share);
        img_facebook = view.findViewById(R.id.img_facebook);
        img_twitter = view.findViewById(R.id.img_twiter);
        img_google = view.findViewById(R.id.img_google);
        txt_auto_audio_call = view.findViewById(R.id.txt_auto_audio_call);
        txt_send_sms = view.findViewById(R.id.txt_send_sms);
        txt_notification = view.findViewById(R.id.txt_notifaction);
        txt_email = view.findViewById(R.id.txt_send_email);
        lnr_material = view.findViewById(R.id.lnr_material);
        lnr_video = view.findViewById(R.id.lnr_video);
        lnr_inquiry = view.findViewById(R.id.lnr_inquiry);
        lnr_gallery = view.findViewById(R.id.lnr_gallery);
        lnr_switch_user = view.findViewById(R.id.lnr_switch_user);
        lnr_snap_share = view.findViewById(R.id.lnr_snap_share);
        lnr_online_exam = view.findViewById(R.id.lnr_online_exam);
        txt_last_exam = view.findViewById(R.id.txt_last_exam);
        txt_exam_date = view.findViewById(R.id.txt_exam_date);
        txt_exam_batch = view.findViewById(R.id.txt_exam_batch);
        txt_result = view.findViewById(R.id.txt_result);
        txt_total_exam_chart = view.findViewById(R.id.txt_total_exam_chart);
        txt_batch_date = view.findViewById(R.id.txt_batch_date);
        txt_batch_name = view.findViewById(R.id.txt_batch_name);
        txt_attendance = view.findViewById(R.id.txt_attendance);

        tvUsedAudio = view.findViewById(R.id.tv_used_audio);
        tvUsedNotification = view.findViewById(R.id.tv_used_notification);
        tvUsedSms = view.findViewById(R.id.tv_used_sms);
        tvUsedEmail = view.findViewById(R.id.tv_used_email);

        // Result and attendance shortcuts start disabled; setData enables them only when the
        // dashboard has at least one exam or batch.
        txt_result.setEnabled(false);
        txt_attendance.setEnabled(false);

        // All views share this fragment as listener; onClick tells them apart by view id.
        btnMyTransaction.setOnClickListener(this);
        img_virtual_class.setOnClickListener(this);
        lnr_switch_user.setOnClickListener(this);
        lnr_material.setOnClickListener(this);
        lnr_video.setOnClickListener(this);
        lnr_inquiry.setOnClickListener(this);
        lnr_gallery.setOnClickListener(this);
        txt_auto_audio_call.setOnClickListener(this);
        txt_send_sms.setOnClickListener(this);
        txt_notification.setOnClickListener(this);
        txt_email.setOnClickListener(this);
        lnr_online_exam.setOnClickListener(this);
        lnr_snap_share.setOnClickListener(this);
        img_snap_share.setOnClickListener(this);
        img_refer_to_friend.setOnClickListener(this);
        txt_result.setOnClickListener(this);
        img_google.setOnClickListener(this);
        img_facebook.setOnClickListener(this);
        img_twitter.setOnClickListener(this);
        txt_attendance.setOnClickListener(this);
        img_notification.setOnClickListener(this);
        img_payfee.setOnClickListener(this);

        // Posting defers the first load until the view is attached and laid out, so turning on the
        // refresh indicator takes effect; getDashboard also sets it itself.
        swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_layout.setRefreshing(true);
                getDashboard();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnMyTransaction:
            {
                Intent intent = new Intent(mcontext, MyTransactionActivity.class);
                mcontext.startActivity(intent);
            }
                break;
            case R.id.lnr_material:
                startActivity(new Intent(getActivity(),MaterialActivity.class));
                break;
            case R.id.iv_virtualclass:
                startActivity(new Intent(getActivity(), VideoActivity.class));
                break;

            case R.id.lnr_video:
                break;
            case R.id.lnr_inquiry:
                startActivity(new Intent(getActivity(),InquiryActivity.class));
                break;
            case R.id.lnr_gallery:
                startActivity(new Intent(getActivity(),GalleryActivity.class));
                break;
            case R.id.lnr_switch_user:
                // Removes any fragment already tagged "dialog" before showing, so only one dialog
                // with that tag exists; the pay-fee case uses the same tag, so either dialog
                // replaces the other. Adding to the back stack lets Back pop it.
                FragmentTransaction ftvertion = getFragmentManager().beginTransaction();
                Fragment prevverion = getFragmentManager().findFragmentByTag("dialog");
                if (prevverion != null) {
                    ftvertion.remove(prevverion);
                }
                ftvertion.addToBackStack(null);
                SwitchUserDialogFragment switchUserDialogFragment = new SwitchUserDialogFragment();
                switchUserDialogFragment.show(ftvertion,"dialog");


                break;
            case R.id.lnr_online_exam:
                startActivity(new Intent(getActivity(), SnapShareActivity.class));
                break;
            case R.id.img_snap_share:
                startActivity(new Intent(getActivity(),SnapShareActivity.class));
                break;
            case R.id.img_twiter:
                // The tag holds the link that setData stored; before the first load it is null and
                // the tap is ignored.
                if (img_twitter.getTag()!=null)
                    Utils.openUrl(getActivity(),img_twitter.getTag().toString());
                break;
            case R.id.img_facebook:
                if (img_facebook.getTag()!=null)
                    Utils.openUrl(getActivity(),img_facebook.getTag().toString());
                break;
            case R.id.img_google:
                if (img_google.getTag()!=null)
                    Utils.openUrl(getActivity(),img_google.getTag().toString());
                break;
            case R.id.lnr_snap_share:
                startActivity(new Intent(getActivity(),SnapShareActivity.class));
                break;
            case R.id.img_refer_to_friend:
                startActivity(new Intent(getActivity(), ReferToFriendActivity.class));
                break;
            case R.id.img_payfee:
                // Same show pattern as switch user, sharing the "dialog" tag.
                FragmentTransaction payfee = getFragmentManager().beginTransaction();
                Fragment prevPayFee = getFragmentManager().findFragmentByTag("dialog");
                if (prevPayFee != null) {
                    payfee.remove(prevPayFee);
                }
                payfee.addToBackStack(null);

                PayfeeDialogFragment payfeeDialogFragment = new PayfeeDialogFragment();
                payfeeDialogFragment.show(payfee,"dialog");

                break;
            case R.id.img_notification:
                startActivity(new Intent(getActivity(),NotificationActivity.class));
                break;
            case R.id.txt_auto_audio_call:
            {
                // When the dashboard is loaded and carries a non-empty admin message for this
                // action, that message is shown first and the bulk-send screen opens only on OK;
                // otherwise it opens at once. This case passes send type 2, while the SMS, push
                // and email cases below pass 1, 3 and 4 with the same flow.
                if (dashboard != null && !dashboard.getAdmin_message().getAudio().isEmpty()) {
                    new androidx.appcompat.app.AlertDialog.Builder(getContext())
                            .setMessage(dashboard.getAdmin_message().getAudio())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intentaudio=new Intent(getActivity(),BulkSmsActivity.class);
                                    intentaudio.putExtra("sendtype",2);
                                    startActivity(intentaudio);
                                }
                            })
                            .show();
                }
                else
                {
                    Intent intentaudio=new Intent(getActivity(),BulkSmsActivity.class);
                    intentaudio.putExtra("sendtype",2);
                    startActivity(intentaudio);
                }
            }
                break;
            case R.id.txt_send_sms:
            {
                if (dashboard != null && !dashboard.getAdmin_message().getSms().isEmpty()) {
                    new androidx.appcompat.app.AlertDialog.Builder(getContext())
                            .setMessage(dashboard.getAdmin_message().getSms())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent=new Intent(getActivity(),BulkSmsActivity.class);
                                    intent.putExtra("sendtype",1);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
                else
                {
                    Intent intent=new Intent(getActivity(),BulkSmsActivity.class);
                    intent.putExtra("sendtype",1);
                    startActivity(intent);
                }

                }
                break;
            case R.id.txt_notifaction:
            {

                if (dashboard != null && !dashboard.getAdmin_message().getPush().isEmpty()) {
                    new androidx.appcompat.app.AlertDialog.Builder(getContext())
                            .setMessage(dashboard.getAdmin_message().getPush())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intentaudio=new Intent(getActivity(),BulkSmsActivity.class);
                                    intentaudio.putExtra("sendtype",3);
                                    startActivity(intentaudio);
                                }
                            })
                            .show();
                }
                else
                {
                    Intent intentaudio=new Intent(getActivity(),BulkSmsActivity.class);
                    intentaudio.putExtra("sendtype",3);
                    startActivity(intentaudio);
                }

            }
                break;
            case R.id.txt_send_email:
            {

                if (dashboard != null && !dashboard.getAdmin_message().getEmail().isEmpty()) {
                    new androidx.appcompat.app.AlertDialog.Builder(getContext())
                            .setMessage(dashboard.getAdmin_message().getEmail())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intentaudio=new Intent(getActivity(),BulkSmsActivity.class);
                                    intentaudio.putExtra("sendtype",4);
                                    startActivity(intentaudio);
                                }
                            })
                            .show();
                }
                else
                {
                    Intent intentaudio=new Intent(getActivity(),BulkSmsActivity.class);
                    intentaudio.putExtra("sendtype",4);
                    startActivity(intentaudio);
                }

            }
                break;
            case R.id.txt_result:
                // Copies the field locally and opens results for the first exam only; with no
                // loaded dashboard or an empty exam list nothing happens, and the view also stays
                // disabled until setData sees an exam.
                Dashboard data = dashboard;
                if(data!=null && data.getExam()!=null && data.getExam().size()>0){
                    Intent intent1=new Intent(mcontext, ResultActivity.class);
                    intent1.putExtra("data",data.getExam().get(0));
                    mcontext.startActivity(intent1);
                }
                break;
            case R.id.txt_attendance:
                // Same guard for attendance: only the first batch is passed, and only once the
                // dashboard has at least one batch.
                Dashboard data1 = dashboard;
                if(data1!=null && data1.getmBatch()!=null && data1.getmBatch().size()>0){
                    Intent intent1=new Intent(mcontext, AttendanceActivity.class);
                    intent1.putExtra("data",data1.getmBatch().get(0));
                     mcontext.startActivity(intent1);
                }
                break;
        }
    }

    /**
     * Shows the spinner, builds a JSON body holding only the stored user id and enqueues the
     * request asynchronously; the outcome arrives through the callback below.
     */
    public void getDashboard(){
        swipe_refresh_layout.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        // If put throws, the trace is printed and the request is still sent with whatever the
        // object holds.
        try {
            jsonObject.put("userid",userShared.getUserData().getUserid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataAPI.dashboard(jsonObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The reply can arrive after the fragment is detached; returning early
                        // avoids touching views and getString, which needs an attached fragment.
                        if (!isAdded())
                            return;
                        swipe_refresh_layout.setRefreshing(false);
                        try {
                            // Only status 200 counts as success; any other code reads the error
                            // body as JSON and shows its "message" when present.
                            if (response.code() == 200) {
                                // The object is stored first and then read back through
                                // DataShared, so the dashboard field holds whatever the shared
                                // store parses; setData must follow this assignment because
                                // setSlider reads the field, not its argument.
                                JsonObject data = response.body().get("data").getAsJsonObject();
                                dataShared.setDashBoad(data);
                                dashboard = dataShared.getDashboard();
                                setData(dashboard);
                            } else {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                if (jObjError.has("message"))
                                    showErrorDialog(getString(R.string.failed), jObjError.getString("message"));
                                else
                                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                            }
                        } catch (Exception e) {
                            // Any exception in this block, such as a null body, a missing "data"
                            // key, a non-JSON error body or a throw inside setData, ends in the
                            // same generic toast.
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        swipe_refresh_layout.setRefreshing(false);
                        Toast.makeText(mcontext, "Fail", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows a long toast rather than a dialog, joining title and message with a comma; a title
     * "Failed" and message "Invalid user" give "Failed, Invalid user". It also stops the spinner.
     */
    private void showErrorDialog(String titleMsg,String msg){
        swipe_refresh_layout.setRefreshing(false);
        Toast.makeText(mcontext, ""+titleMsg+", "+msg, Toast.LENGTH_LONG).show();


    }

    /**
     * Expects the admin message object to be present; a non-empty general message pops an alert on
     * every successful load, including each refresh.
     */
    private void setData(final Dashboard data) {

        if (!data.getAdmin_message().getGeneral().isEmpty()) {
            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                    .setMessage(data.getAdmin_message().getGeneral())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        // Counters and labels are set straight from the model getters on each load.
        txt_institute_name.setText(data.getInstituteName());
        txt_total_student.setText(data.getmNoOfStudent());
        txt_total_exam.setText(data.getmNoOfExam());
        txt_total_exam_chart.setText(data.getmNoOfExam());
        txt_total_batch.setText(data.getmNoOfBatch());
        txt_last_login.setText(data.getLastLogin());
        txt_material_upload.setText(data.getmNoOfMaterial());

        tvUsedAudio.setText(data.getmUsedAudio());
        tvUsedSms.setText(data.getmUsedSms());
        tvUsedEmail.setText(data.getmUsedEmail());
        tvUsedNotification.setText(data.getmNotificationUsed());

        // Only the first exam is shown, and its presence enables the result shortcut; with an
        // empty list these views keep their previous text and enabled state.
        if(data.getExam()!=null && data.getExam().size()>0){
            Exam data_exam= data.getExam().get(0);
            txt_last_exam.setText(data_exam.getExamName());
            txt_exam_date.setText("Date : "+data_exam.getExamDate());
            txt_exam_batch.setText(data_exam.getBatchName());
            txt_result.setEnabled(true);
        }

        // Likewise only the first batch is shown, and its presence enables the attendance
        // shortcut.
        if(data.getmBatch()!=null && data.getmBatch().size()>0){
            Batch data_batch = data.getmBatch().get(0);
            txt_batch_name.setText(data_batch.getBatchName());
            txt_attendance.setEnabled(true);
            txt_batch_date.setText(data_batch.getBatchTime());
        }

        // The chart is rebuilt only when both the chart model and its exam chart list exist;
        // otherwise the previous chart stays.
        if(data.getChartModel()!=null && data.getChartModel().getExamCharts()!=null)
            setBarChart(data.getChartModel().getExamCharts());

        // An empty logo string skips loading and keeps the current image; otherwise the account
        // icon is shown while loading and on error.
        if(!data.getLogo().equals(""))
            Picasso.with(getActivity()).load(data.getLogo()).placeholder(R.drawable.ic_account_circle_white_48px).error(R.drawable.ic_account_circle_white_48px).into(img_user);


        // Links are kept in view tags so onClick can read them later; the img_google view carries
        // the website link.
        img_facebook.setTag(data.getFacebook());
        img_google.setTag(data.getWebsite());
        img_twitter.setTag(data.getTwitter());

        // Must come after the dashboard field is assigned, since setSlider reads that field.
        setSlider();

    }

    @Override
    public void onRefresh() {
        getDashboard();
    }

    /**
     * Fills a two-slice pie: the first value at index 0 labelled appearedtext and the second at
     * index 1 labelled failuretext. Each double becomes a float through its string form, so 12.5
     * turns into "12.5" and then 12.5f.
     */
    public void pieChart(PieChart pie, double num_appeared, double num_failue, String appearedtext, String failuretext) {
        pie.setUsePercentValues(true);
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        yVals1.add(new Entry(Float.parseFloat("" + num_appeared), 0));
        yVals1.add(new Entry(Float.parseFloat("" + num_failue), 1));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add(appearedtext);
        xVals.add(failuretext);

        // Values are formatted by PercentFormatter; the later setUsePercentValues(false) replaces
        // the earlier true.
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        pie.setData(data);
        pie.setDrawHoleEnabled(false);
        pie.setDrawSlicesUnderHole(false);
        pie.setAddStatesFromChildren(false);
        pie.setUsePercentValues(false);
        pie.setDrawCenterText(false);
        pie.setActivated(false);
        pie.setClipChildren(false);
        pie.setDescription(" ");
        // Animates both axes over 3000 ms; the colours are set afterwards on the same data set
        // object the chart already holds.
        pie.animateXY(3000, 3000);
        dataSet.setColors(new int[]{Color.rgb(230, 74, 28), Color.rgb(224, 224, 224)});
    }

    /**
     * Same setup as pieChart with a different first-slice colour; num_success and batter become
     * slices 0 and 1, labelled success and passed.
     */
    public void pieChart1(PieChart pie, double num_success, double batter, String success, String passed) {
        pie.setUsePercentValues(true);
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        yVals1.add(new Entry(Float.parseFloat("" + num_success), 0));
        yVals1.add(new Entry(Float.parseFloat("" + batter), 1));

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add(success);
        xVals.add(passed);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        pie.setData(data);
        pie.setDrawHoleEnabled(false);
        pie.setDrawSlicesUnderHole(false);
        pie.setAddStatesFromChildren(false);
        pie.setUsePercentValues(false);
        pie.setDrawCenterText(false);
        pie.setActivated(false);
        pie.setClipChildren(false);
        pie.setDescription(" ");
        pie.animateXY(3000, 3000);
        dataSet.setColors(new int[]{Color.rgb(102, 187, 106), Color.rgb(224, 224, 224)});
    }

    /**
     * Builds one bar per exam chart item, keeping labels and entries aligned by index i. Each
     * total mark goes through its string form into Long.parseLong, so 85 plots as 85, while text
     * such as 85.5 throws NumberFormatException, which the catch in onResponse turns into the
     * generic toast. An empty list gives an empty chart.
     */
    public void setBarChart(List<ExamChart> data) {

        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            labels.add(data.get(i).getSubjectName());
            entries.add(new BarEntry(Long.parseLong(""+data.get(i).getTotalMark()), i));
        }

        BarDataSet barDataSet = new BarDataSet(entries," ");
        barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        BarData barData = new BarData(labels,barDataSet);
        barChart.setData(barData);
        // Animates along x over 3000 ms after the data is set.
        barChart.animateX(3000);
    }

    /**
     * Reads the dashboard field, so it must run after that field is assigned; it gathers each
     * gallery item's file in list order and starts the banner with them. An empty gallery starts
     * the banner with an empty list.
     */
    public void setSlider(){

        List<String> Images = new ArrayList<>();
        if(dashboard.getGallery().size()>0){


            for (int i = 0; i < dashboard.getGallery().size(); i++) {
                Images.add(dashboard.getGallery().get(i).getFile());
            }
        }
        // The image loader is set before start; the page animation and indicator gravity are
        // applied after the banner has started.
        banner.setImages(Images)
                .setImageLoader(new GlideImageLoader())
                .start();
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.setIndicatorGravity(6);
    }
}
