/*
 * Shows a student's dashboard. Once the view is created, it binds the views and posts a first
 * fetch that sends the stored user id through DataAPI. It saves the returned data object in
 * DataShared, reads it back as a Dashboard and fills the texts, photo, banner, pie chart and bar
 * chart. Clicks open other activities, or open URLs that setData stored as view tags. The logout
 * menu item calls Auth, removes the current account from the saved switch-user list, clears the
 * session, and then either signs in as the next saved account or opens the login screen. The
 * progress dialog and the refresh spinner are shared by all network paths, and showErrorDialog
 * clears both.
 */
package com.gallanix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.JsonObject;
import com.gallanix.LeaveApplicationActivity;
import com.gallanix.LoginActivity;
import com.gallanix.MainActivity;
import com.gallanix.NotificationActivity;
import com.gallanix.ReferToFriendActivity;
import com.gallanix.StudentMainActivity;
import com.gallanix.VideoActivity;
import com.gallanix.WebActivity;
import com.gallanix.api.Auth;
import com.gallanix.api.DataAPI;
import com.gallanix.dialog.SwitchUserDialogFragment;
import com.gallanix.model.Dashboard;
import com.gallanix.model.Exam;
import com.gallanix.model.ExamChart;
import com.gallanix.model.Material;
import com.gallanix.model.SmsChart;
import com.gallanix.model.SwitchUser;
import com.gallanix.progressreport124.R;
import com.gallanix.service.LoadDataService;
import com.gallanix.shared.DataShared;
import com.gallanix.shared.UserShared;
import com.gallanix.util.GlideImageLoader;
import com.gallanix.util.ServiceGenerator;
import com.gallanix.util.Utils;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the click and refresh listeners itself, so one onClick switch handles every tappable
 * view and onRefresh handles the swipe gesture. The host must be an AppCompatActivity, because
 * initialize casts the context to it.
 */
public class StudentHomeFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String Tag = "StudentHomeFragment";

    /**
     * Host context captured in onAttach; initialize casts it to install the toolbar, and the
     * dashboard callbacks and showErrorDialog use it for toasts.
     */
    private Context mcontext;
    private Toolbar toolbar;
    private DataAPI dataAPI;
    private Auth auth;
    private UserShared userShared;
    private DataShared dataShared;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Set only after a successful fetch, from the copy just saved in DataShared, so it stays null
     * until then; setSlider reads this field instead of a parameter, so it must run only after
     * getDashboard has assigned it.
     */
    private Dashboard dashboard = null;
    /**
     * Non-cancelable spinner that logout and login show; every success, error and failure path
     * dismisses it, the error paths by way of showErrorDialog.
     */
    private ProgressDialog progressdialog;

    //Material IU Model
    private ImageView img_user;
    /**
     * Image slider that setSlider fills with the file URL of each gallery item.
     */
    private Banner banner;
    private TextView txt_institute_name, txt_student_name, txt_batch_name,
            txt_material_upload, txt_total_exam, txt_last_login,
            txt_apply_for_leave, txt_shedual_exam,
            txt_exam_date, txt_exam_batch, txt_subject_name, txt_total_exam_chart,
            txt_last_material_name, txt_material_date, txt_material_batch_name,
            txt_material_subject_name;
    /**
     * Its tag holds the newest material's file URL, set by setData; a click opens that URL only
     * once the tag is set.
     */
    private RelativeLayout relative_material_download;
    private LinearLayout lnr_switch_user, lnr_online_exam;
    private BarChart barChart;
    private PieChart pieChart;

    /**
     * The tags of the facebook, twitter and google icons hold URLs from setData; onClick opens a
     * tag only when it is non-null.
     */
    private ImageView img_virtual_class, img_refer_to_friend, img_facebook, img_twitter, img_google,img_notification,img_snap_share;

    public StudentHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreateView, so mcontext is already set when initialize casts it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and the logout item from
        // menu_home never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.student_fragment_home, container, false);

        Utils.setBottomNavigationPostion((AppCompatActivity) getActivity(), R.id.navigation_home);
        // Must run before the view is returned, because it binds every field that the callbacks
        // and setData later touch, and it schedules the first load.
        initialize(view);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Logout only starts an asynchronous call; the item still falls through to super, so it is
        // not reported as consumed here.
        if (item.getItemId() == R.id.action_logout)
            logout();
        return super.onOptionsItemSelected(item);
    }


    /*Initialize*/
    private void initialize(View view) {

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) mcontext).setSupportActionBar(toolbar);

        // Auth carries logout and login, and dataAPI carries the dashboard request; both come from
        // the same ServiceGenerator.
        auth = ServiceGenerator.createService(Auth.class);

        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);

        userShared = new UserShared(getActivity());
        dataShared = new DataShared(getActivity());

        dataAPI = ServiceGenerator.createService(DataAPI.class);
        // Created once per view and reused by logout and the login that follows it.
        progressdialog = new ProgressDialog(getActivity());
        progressdialog.setTitle("Please wait..");
        progressdialog.setCancelable(false);

        //Material IU
        barChart = (BarChart) view.findViewById(R.id.barchart);
        pieChart = (PieChart) view.findViewById(R.id.piechart);
        img_user = (ImageView) view.findViewById(R.id.img_user);
        banner = (Banner) view.findViewById(R.id.banner);
        txt_institute_name = (TextView) view.findViewById(R.id.txt_institute_name);
        txt_student_name = (TextView) view.findViewById(R.id.txt_student_name);
        txt_batch_name = (TextView) view.findViewById(R.id.txt_batch_name);
        txt_material_upload = (TextView) view.findViewById(R.id.txt_material_upload);
        txt_total_exam = (TextView) view.findViewById(R.id.txt_total_exam);
        txt_last_login = (TextView) view.findViewById(R.id.txt_last_login);
        img_virtual_class = (ImageView) view.findViewById(R.id.iv_virtualclass);
        img_notification = (ImageView) view.findViewById(R.id.img_notification);

        img_refer_to_friend = (ImageView) view.findViewById(R.id.img_refer_to_friend);
        img_facebook = (ImageView) view.findViewById(R.id.img_facebook);
        img_twitter = (ImageView) view.findViewById(R.id.img_twiter);
        img_google = (ImageView) view.findViewById(R.id.img_google);

        txt_apply_for_leave = (TextView) view.findViewById(R.id.txt_apply_for_leave);
        txt_shedual_exam = (TextView) view.findViewById(R.id.txt_shedual_exam);
        txt_exam_date = (TextView) view.findViewById(R.id.txt_exam_date);
        txt_exam_batch = (TextView) view.findViewById(R.id.txt_exam_batch);
        txt_subject_name = (TextView) view.findViewById(R.id.txt_subject_name);
        txt_total_exam_chart = (TextView) view.findViewById(R.id.txt_total_exam_chart);

        txt_last_material_name = (TextView) view.findViewById(R.id.txt_last_material_name);
        txt_material_date = (TextView) view.findViewById(R.id.txt_material_date);
        txt_material_batch_name = (TextView) view.findViewById(R.id.txt_material_batch_name);
        txt_material_subject_name = (TextView) view.findViewById(R.id.txt_material_subject_name);
        relative_material_download = (RelativeLayout) view.findViewById(R.id.relative_material_download);

        lnr_switch_user= (LinearLayout) view.findViewById(R.id.lnr_switch_user);
        lnr_online_exam= (LinearLayout) view.findViewById(R.id.lnr_online_exam);

        // onClick dispatches on view ids, so a new tappable view needs both a listener here and a
        // matching case there.
        lnr_switch_user.setOnClickListener(this);
        lnr_online_exam.setOnClickListener(this);

        img_virtual_class.setOnClickListener(this);
        img_refer_to_friend.setOnClickListener(this);
        img_google.setOnClickListener(this);
        img_facebook.setOnClickListener(this);
        img_twitter.setOnClickListener(this);

        txt_apply_for_leave.setOnClickListener(this);
        relative_material_download.setOnClickListener(this);
        img_notification.setOnClickListener(this);



        // Posting defers the first load until the layout is attached, so the spinner can show.
        // Calling setRefreshing(true) from code does not fire onRefresh, so getDashboard is called
        // explicitly.
        swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_layout.setRefreshing(true);
                getDashboard();
            }
        });
    }

    /**
     * Routes each tap by view id. The URL cases do nothing until setData has stored a tag, so taps
     * before the first successful load are ignored.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lnr_online_exam:
                // Reads the copy saved in DataShared, not the field, so a dashboard saved by an
                // earlier load works even while this view's fetch is still pending; with none
                // saved, the tap does nothing.
                Dashboard dashboard = dataShared.getDashboard();
                if (dashboard!=null){
                    if(dashboard.getmOnlineExam()!=null){
                        String newemail="",newpass="";
                        String url = "http://www.school.example/Account/Login";
                        try {
                            newemail = URLEncoder.encode("PLACEHOLDER_CREDENTIAL", "UTF-8");
                            newpass = URLEncoder.encode("PLACEHOLDER_CREDENTIAL", "UTF-8");
                            url += "?email="+newemail+"&password="+newpass;
                        }catch (Exception e){}

                        // WebActivity receives the link from the dashboard's online-exam entry.
                        Intent imooss=new Intent(getActivity(), WebActivity.class);
                        imooss.putExtra("url",dashboard.getmOnlineExam().getLink());
                        // Credentials come from the first post entry only; with an empty post list
                        // the page opens with the link alone.
                        if (!dashboard.getmOnlineExam().getPost().isEmpty()) {
                            imooss.putExtra("email",dashboard.getmOnlineExam().getPost().get(0).getEmail());
                            imooss.putExtra("pass",dashboard.getmOnlineExam().getPost().get(0).getPassword());
                        }
                        startActivity(imooss);
                    }
                }
                break;
            case R.id.lnr_switch_user:
                // Any dialog already shown under the tag "dialog" is removed in the same
                // transaction, so repeated taps leave one dialog; the back stack entry lets Back
                // dismiss it.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                SwitchUserDialogFragment newFragment=new SwitchUserDialogFragment();
                newFragment.show(ft, "dialog");

                break;
            case R.id.img_facebook:
                if (img_facebook.getTag() != null) {
                    Utils.openUrl(getActivity(), img_facebook.getTag().toString());
                }
                break;
            case R.id.img_notification:
                Intent n=new Intent(getActivity(), NotificationActivity.class);
                startActivity(n);
                break;
            case R.id.img_google:
                if (img_google.getTag() != null) {
                    Utils.openUrl(getActivity(), img_google.getTag().toString());
                }
                break;
            case R.id.img_twiter:
                if (img_twitter.getTag() != null) {
                    Utils.openUrl(getActivity(), img_twitter.getTag().toString());
                }
                break;
            case R.id.txt_apply_for_leave:
                Intent il = new Intent(getActivity(), LeaveApplicationActivity.class);
                startActivity(il);

                break;
            case R.id.img_refer_to_friend:
                Intent itf = new Intent(getActivity(), ReferToFriendActivity.class);
                startActivity(itf);

                break;
            case R.id.iv_virtualclass:
                Intent ivc = new Intent(getActivity(), VideoActivity.class);
                startActivity(ivc);

                break;
            case R.id.relative_material_download:
                if (relative_material_download.getTag() != null) {
                    Utils.openUrl(getActivity(), relative_material_download.getTag().toString());
                }
                break;

        }
    }

    /**
     * Turns the spinner on, which also covers calls from onRefresh, and posts {"userid": ...}
     * taken from the stored user data. On HTTP 200 it saves and renders the dashboard; on any
     * other status it shows the server's message when the error body has one.
     */
    public void getDashboard() {

        swipe_refresh_layout.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();

        try {
            // If put throws, the request still goes out with the object as it stands, here empty.
            jsonObject.put("userid", userShared.getUserData().getUserid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dataAPI.dashboard(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply can arrive after the fragment has left its host; returning early keeps
                // getString and the views from being used with no host, and it leaves the spinner
                // as it is.
                if (!isAdded())
                    return;
                swipe_refresh_layout.setRefreshing(false);

                try {
                    if (response.code() == 200) {
                        // A 200 body without a data object throws here and falls into the catch,
                        // which shows the generic error.
                        JsonObject object = response.body().get("data").getAsJsonObject();

                        // Saved first and then read back, so what is rendered matches what the
                        // online-exam click later reads from DataShared.
                        dataShared.setDashBoad(object);

                        dashboard = dataShared.getDashboard();
                        setData(dashboard);


                    } else {

                        // The error body is parsed as JSON; a body that is not JSON throws and
                        // falls through to the generic message in the catch.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());

                        if (jObjError.has("message"))
                            showErrorDialog(getString(R.string.failed), jObjError.getString("message"));
                        else
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));;

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                // A transport failure only stops the spinner and shows a short toast; there is no
                // retry, so the user swipes to try again.
                swipe_refresh_layout.setRefreshing(false);
                Toast.makeText(mcontext, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the progress dialog and posts the user id with the device type and token. The session
     * changes only after a 200 reply; error replies and failures leave the current user signed in.
     */
    public void logout() {
        progressdialog.show();

        JSONObject jsonObject = new JSONObject();

        try {

            // Reads the token saved under regId in that preferences file; a missing key sends an
            // empty string.
            String regId = getActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                    .getString("regId", "");

            jsonObject.put("user_id", userShared.getUid());
            // Login below receives the same device type string, passed in from the logout reply
            // handler.
            jsonObject.put("device_type", "01");
            jsonObject.put("device_token", regId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        auth.logout(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.code() == 200) {
                        if (progressdialog.isShowing())
                            progressdialog.dismiss();

                        // A 200 body without a message throws before anything is cleared, so the
                        // catch shows the generic error and the session stays intact.
                        String message = response.body().get("message").getAsString();

                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        // The current user is removed from the saved switch-user list before the
                        // session is cleared, so the list read next no longer holds the account
                        // that just logged out.
                        dataShared.deleteSwitchuser(userShared.getUid());
                        userShared.logout();

                        // Log in again with the next saved user, if any
                        List<SwitchUser> userList = dataShared.getSwitchUserList();
                        // Signs in as the first remaining saved account with its stored email and
                        // password. Example: with saved users A, B and C and A logging out, the
                        // list becomes B and C, and B is signed in.
                        if (userList.size() != 0) {
                            SwitchUser u = userList.get(0);

                            String regId = getActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                                    .getString("regId", "");


                            login(u.getmEmail(), u.getmPsss(), "01", regId);
                        } else {
                            // With no saved account left, the session is already cleared, so only
                            // the login screen remains.
                            openLogin();
                        }


                    } else {

                        // A non-200 logout keeps the session; showErrorDialog dismisses the
                        // progress dialog.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());

                        if (jObjError.has("message"))
                            showErrorDialog(getString(R.string.failed), jObjError.getString("message"));
                        else
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                    }

                } catch (Exception e) {
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed call dismisses the dialog and keeps the session unchanged.
                if (progressdialog.isShowing())
                    progressdialog.dismiss();

                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called by logout to move to a saved account. Every outcome either opens a main screen or
     * opens the login screen, because the previous session is already cleared when it runs.
     */
    public void login(String email, String password,String deviceType, String deviceToken) {
        progressdialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("device_type", deviceType);
            jsonObject.put("device_token", deviceToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        auth.login(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.code() == 200) {
                        if (progressdialog.isShowing())
                            progressdialog.dismiss();

                        JsonObject jsonObject = response.body().get("data").getAsJsonObject();

                        // A missing userid or user_type throws into the catch, which shows the
                        // generic error and opens the login screen.
                        int uid = jsonObject.get("userid").getAsInt();
                        String user_type = jsonObject.get("user_type").getAsString();
                        // An institute account stores the session, starts LoadDataService and
                        // opens MainActivity. Clearing the task means Back cannot return to this
                        // student screen.
                        if (user_type.equals("institute")){
                            userShared.setLogin(true, uid);
                            userShared.setUserData(jsonObject);

                            getActivity().startService(new Intent(getActivity(), LoadDataService.class));

                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();

                        }else if (user_type.equals("student")){
                            userShared.setLogin(true, uid);
                            userShared.setUserData(jsonObject);
                            Intent intent = new Intent(getActivity(), StudentMainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        }else{
                            // Any other user_type is refused here and sent to the login screen;
                            // nothing is stored for it.
                            Toast.makeText(getActivity(), "Please Enter Institute Login!!", Toast.LENGTH_SHORT).show();
                            openLogin();
                        }
                    } else {

                        JSONObject jObjError = new JSONObject(response.errorBody().string());

                        if (jObjError.has("message"))
                            showErrorDialog(getString(R.string.failed), jObjError.getString("message"));
                        else
                            showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        // Every failed sign-in ends at the login screen, since logout has already
                        // removed the previous session.
                        openLogin();
                    }

                } catch (Exception e) {
                    showErrorDialog(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));;
                    openLogin();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressdialog.isShowing())
                    progressdialog.dismiss();

                Toast.makeText(getActivity(), "Fail", Toast.LENGTH_SHORT).show();
                // A transport failure ends at the login screen in the same way.
                openLogin();
            }
        });
    }

    /** Logout has cleared the session: with no next saved user, or when its sign-in fails, the login screen opens. */
    private void openLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot reach screens
        // of the signed-out user.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Shows a long toast of the form "title, message" rather than a dialog. It also dismisses the
     * progress dialog and stops the spinner, and every error path relies on it to clear both.
     */
    private void showErrorDialog(String title, String message) {

        if (progressdialog.isShowing())
            progressdialog.dismiss();

        swipe_refresh_layout.setRefreshing(false);
        Toast.makeText(mcontext, title + ", " + message, Toast.LENGTH_LONG).show();

    }

    /**
     * Fills every section from one Dashboard. The exam and material cards keep their previous text
     * when their lists are null or empty, and each chart is redrawn only when the chart model has
     * the matching part.
     */
    private void setData(Dashboard dashboard) {

        txt_institute_name.setText(dashboard.getInstituteName());
        txt_student_name.setText(dashboard.getStudentName());
        txt_total_exam.setText(dashboard.getmNoOfExam());
        txt_total_exam_chart.setText(dashboard.getmNoOfExam());
        txt_batch_name.setText(dashboard.getBatchName());
        txt_last_login.setText(dashboard.getLastLogin());
        // An empty student photo falls back to the dashboard logo through Picasso, with the
        // account icon as placeholder and error image; otherwise Glide loads the photo cropped to
        // a circle. The photo value must be non-null for equals.
        if (dashboard.getmStudentPhoto().equals("")){
            Picasso.with(getActivity())
                    .load(dashboard.getLogo())
                    .placeholder(R.drawable.ic_account_circle_white_48px)
                    .error(R.drawable.ic_account_circle_white_48px)
                    .into(img_user);
        }else{
            Glide.with(getActivity())
                    .load(dashboard.getmStudentPhoto())
                    .apply(RequestOptions.circleCropTransform())
                    .into(img_user);
        }

        txt_material_upload.setText(dashboard.getmNoOfMaterial());

        if (dashboard.getExam() != null && dashboard.getExam().size() > 0) {
            // Only the first exam in the list is shown.
            Exam exam = dashboard.getExam().get(0);
            txt_shedual_exam.setText(exam.getExamName());
            txt_exam_date.setText("Date : " + exam.getExamDate());
            txt_exam_batch.setText(exam.getBatchName());
            txt_subject_name.setText(exam.getSubjectName());
        }

        if (dashboard.getMaterial() != null && dashboard.getMaterial().size() > 0) {
            Material material = dashboard.getMaterial().get(0);
            txt_last_material_name.setText(material.getMaterialName());
            txt_material_batch_name.setText(material.getBatchName());
            txt_material_subject_name.setText(material.getSubjectName());
            txt_material_date.setText(material.getExamDate());
            // This tag is what the relative_material_download click opens.
            relative_material_download.setTag(material.getFile());
        }

        // A null value here leaves the tag null, so the matching click does nothing.
        img_facebook.setTag(dashboard.getFacebook());
        img_google.setTag(dashboard.getWebsite());
        img_twitter.setTag(dashboard.getTwitter());


        // setSlider reads the field, which getDashboard assigned just before calling setData, so
        // it sees this same dashboard.
        setSlider();

        if ((dashboard.getChartModel() != null)&&(dashboard.getChartModel().getAttandance()!=null)) {
            SmsChart mChart = dashboard.getChartModel().getAttandance();

            // The used and remaining percentages become the two slices, labelled Attend and
            // Absent.
            pieChart(pieChart, mChart.getUsedPercentage(), mChart.getRemainingPercentage(), "Attend", "Absent");
        }

        if ((dashboard.getChartModel() != null)&&(dashboard.getChartModel().getExamCharts()!=null)) {

            List<ExamChart> mExamChart = dashboard.getChartModel().getExamCharts();
            setBarChart(mExamChart);
        }


    }

    /**
     * Adds each gallery item's file URL to the list in gallery order and starts the banner with
     * Glide loading; an empty gallery starts it with an empty list. getGallery must return
     * non-null.
     */
    public void setSlider() {
        List list = new ArrayList();

        if (dashboard.getGallery().size() > 0) {
            for (int i = 0; i < dashboard.getGallery().size(); i++) {
                list.add(dashboard.getGallery().get(i).getFile());
            }
        }
        banner.setImages(list).setImageLoader(new GlideImageLoader()).start();
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.setIndicatorGravity(BannerConfig.CENTER);
    }

    @Override
    public void onRefresh() {
        getDashboard();
    }

    /**
     * Builds a two-slice pie from two values at x-indexes 0 and 1, named by the two labels.
     * PercentFormatter shows each value with a percent sign, so the inputs are expected to be
     * percentages already.
     */
    public void pieChart(PieChart pieChart, double mAttendanceLength, double mAbsenceLength, String mAttendText, String mAbsenceText) {

        pieChart.setUsePercentValues(true);

        ArrayList<Entry> yvalues = new ArrayList<Entry>();
        // Each double goes through its string form to become a float. Example: 72.5 becomes
        // "72.5", then 72.5f; values beyond float precision are rounded.
        yvalues.add(new Entry(Float.parseFloat((mAttendanceLength + "")), 0));
        yvalues.add(new Entry(Float.parseFloat((mAbsenceLength + "")), 1));
        PieDataSet dataSet = new PieDataSet(yvalues, "");
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add(mAttendText);
        xVals.add(mAbsenceText);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        pieChart.setData(data);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setDrawSlicesUnderHole(false);
        pieChart.setAddStatesFromChildren(false);
        pieChart.setUsePercentValues(false);
        pieChart.setDrawCenterText(false);
        pieChart.setActivated(false);
        pieChart.setClipChildren(false);
        pieChart.setDescription(" ");
        pieChart.animateXY(3000,3000);
        // Colors follow entry order: green for the first slice, light grey for the second.
        dataSet.setColors(new int[]{Color.rgb(102, 187, 106), Color.rgb(224, 224, 224)});

    }

    /**
     * Builds two bar datasets, total marks and obtained marks, that share x-index i for each
     * subject; the labels list holds the subject names in the same order, so the bars line up
     * under their names.
     */
    public void setBarChart(List<ExamChart> mExamChart) {

        ArrayList<String> labels = new ArrayList<>();
        ArrayList<BarEntry> yVals_mark = new ArrayList<>();
        ArrayList<BarEntry> yVals_tmark = new ArrayList<>();

        for (int i = 0; i < mExamChart.size(); i++) {
            labels.add(mExamChart.get(i).getSubjectName());
            // Marks arrive as strings, for example "45" becomes 45f. A value that is not numeric
            // throws NumberFormatException, which reaches getDashboard's catch and shows the
            // generic error.
            yVals_tmark.add(new BarEntry(Float.parseFloat(mExamChart.get(i).getTotalMark()), i));
            yVals_mark.add(new BarEntry(Float.parseFloat(mExamChart.get(i).getMark()), i));
        }

        // total marks
        BarDataSet bardataset_tmark = new BarDataSet(yVals_tmark, " ");
        bardataset_tmark.setColor(Color.rgb(0, 155, 0));

        // obtained marks
        BarDataSet bardataset_mark = new BarDataSet(yVals_mark, " ");
        // The obtained-mark bars cycle through the COLORFUL_COLORS template, while the total-mark
        // bars share one green.
        bardataset_mark.setColors(ColorTemplate.COLORFUL_COLORS);

        ArrayList<IBarDataSet> dataset = new ArrayList<>();
        dataset.add(bardataset_tmark);
        dataset.add(bardataset_mark);
        // The labels become the x-axis names, in the same order as the entries' indexes.
        BarData data = new BarData(labels, dataset);
        barChart.setData(data); // set the data and list of labels into chart
        barChart.animateX(3000);
    }

}
