/*
 * Models the dashboard object that DataShared.setDashBoad stores and getDashboard parses back with
 * Gson, with nested types for provider notes, charts and online exam access. Counts and usage
 * figures stay Strings that default to "0". Some getters turn a null into an empty value, so
 * callers can read admin notes, the gallery, the logo and the student photo without null checks.
 * Facebook, website, twitter, the chart and the online exam can still come back null.
 */
package com.gallanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Dashboard {
    private String institute_name = "", student_name = "", batch_name = "", last_login = "", logo = "", student_photo = "";
    private String no_of_student = "0", no_of_exam = "0", no_of_batch = "0", no_of_material = "0";
    private String used_audio = "0", used_sms = "0", used_email = "0", notification_used = "0";
    private String facebook, website, twitter;
    private AdminMessage admin_message;
    /**
     * These lists start empty, but a JSON null overwrites them, and their getters return the field
     * as it is.
     */
    private List<Exam> exam = new ArrayList<>();
    private List<Batch> batch = new ArrayList<>();
    private List<Material> material = new ArrayList<>();
    private List<GalleryImage> gallery;
    /**
     * The JSON key is "chart". The annotation maps that key onto this field, whose own name would
     * not match it.
     */
    @SerializedName("chart")
    private ChartModel chart_model;
    private OnlineExam online_exam;

    public String getInstituteName() { return institute_name; }
    public String getStudentName() { return student_name; }
    public String getBatchName() { return batch_name; }
    public String getLastLogin() { return last_login; }
    public String getLogo() { return logo == null ? "" : logo; }
    public String getmStudentPhoto() { return student_photo == null ? "" : student_photo; }
    public String getmNoOfStudent() { return no_of_student; }
    public String getmNoOfExam() { return no_of_exam; }
    public String getmNoOfBatch() { return no_of_batch; }
    public String getmNoOfMaterial() { return no_of_material; }
    public String getmUsedAudio() { return used_audio; }
    public String getmUsedSms() { return used_sms; }
    public String getmUsedEmail() { return used_email; }
    public String getmNotificationUsed() { return notification_used; }
    public String getFacebook() { return facebook; }
    public String getWebsite() { return website; }
    public String getTwitter() { return twitter; }
    /**
     * Returns a new AdminMessage with all texts empty when the key was absent, so any note can be
     * read without a null check. Changes made to that returned object are not kept, because it is
     * never stored.
     */
    public AdminMessage getAdmin_message() { return admin_message == null ? new AdminMessage() : admin_message; }
    public List<Exam> getExam() { return exam; }
    public List<Batch> getmBatch() { return batch; }
    public List<Material> getMaterial() { return material; }
    /**
     * Builds a new empty list on each call when gallery is absent, and does not store it back into
     * the field.
     */
    public List<GalleryImage> getGallery() { return gallery == null ? new ArrayList<GalleryImage>() : gallery; }
    public ChartModel getChartModel() { return chart_model; }
    public OnlineExam getmOnlineExam() { return online_exam; }

    /** Notes from the provider; empty when there is nothing to say. */
    public static class AdminMessage {
        /**
         * The getters below turn a JSON null into empty, because Gson writes an explicit null over
         * these initializers.
         */
        private String audio = "", sms = "", push = "", email = "", general = "";

        public String getAudio() { return audio == null ? "" : audio; }
        public String getSms() { return sms == null ? "" : sms; }
        public String getPush() { return push == null ? "" : push; }
        public String getEmail() { return email == null ? "" : email; }
        public String getGeneral() { return general == null ? "" : general; }
    }

    public static class ChartModel {
        private List<ExamChart> exam_chart;
        /**
         * Attendance percentages, held in an SmsChart. The field name's spelling must match the
         * JSON key.
         */
        private SmsChart attandance;

        public List<ExamChart> getExamCharts() { return exam_chart; }
        public SmsChart getAttandance() { return attandance; }
    }

    public static class OnlineExam {
        private String link = "";
        /**
         * Sign-in entries for the site at link. The list is empty when the key is absent.
         */
        private List<Post> post = new ArrayList<>();

        public String getLink() { return link; }
        public List<Post> getPost() { return post; }
    }

    /** Sign-in of the online exam site. */
    public static class Post {
        private String email = "", password = "";

        public String getEmail() { return email; }
        public String getPassword() { return password; }
    }
}
