/*
 * Declares the Retrofit endpoints the app uses to talk to its backend, with each path relative to
 * the Retrofit base URL. Most calls are form-encoded POSTs that carry a single "webdata" field
 * holding a JSONObject. Uploads are multipart and pair a "webdata" RequestBody with one self-named
 * file part. The chat and order calls instead send a request object as the body and get a typed
 * response back. Every other call returns a raw Gson JsonObject, which the calling screen picks
 * apart itself.
 */
package com.gallanix.api;

import com.google.gson.JsonObject;
import com.gallanix.api.request.RequestAddChatMessageThread;
import com.gallanix.api.request.RequestChatMessageThread;
import com.gallanix.api.request.RequestChatThread;
import com.gallanix.api.request.RequestGetChatThread;
import com.gallanix.api.request.RequestGetOrderHistory;
import com.gallanix.api.response.ResponseAddChatThread;
import com.gallanix.api.response.ResponseChatMessage;
import com.gallanix.api.response.ResponseChatThread;
import com.gallanix.api.response.ResponseChatThreadReadTime;
import com.gallanix.api.response.ResponseOrderHistory;
import com.gallanix.api.response.ResponsePaymentInfo;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit builds the implementation at runtime, so each method returns a Call that does nothing
 * until the caller runs execute or enqueue on it.
 */
public interface DataAPI {
    /**
     * In this pattern the JSONObject is turned into its JSON text by Retrofit's string conversion
     * and sent as the value of the form field "webdata". The backend therefore gets one field, not
     * one field per key.
     */
    @FormUrlEncoded
    @POST("auth/dashboard")
    Call<JsonObject> dashboard(@Field("webdata") JSONObject params);

    /**
     * Multipart calls send the JSON in a "webdata" part built by the caller as a RequestBody. The
     * MultipartBody.Part carries no name in the annotation, so it has to be built with its own
     * form-data name, and Retrofit leaves out a null part.
     */
    @Multipart
    @POST("student/addStudent")
    Call<JsonObject> addStudent(@Part("webdata") RequestBody params, @Part MultipartBody.Part profileImage);

    @Multipart
    @POST("student/updateStudent")
    Call<JsonObject> updateStudent(@Part("webdata") RequestBody params, @Part MultipartBody.Part profileImage);

    @FormUrlEncoded
    @POST("student/deleteStudent")
    Call<JsonObject> deleteStudent(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("auth/getNotification")
    Call<JsonObject> getNotification(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("auth/getStudentNotification")
    Call<JsonObject> getStudentNotification(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("batch/getMedium")
    Call<JsonObject> getMedium(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("batch/getStandard")
    Call<JsonObject> getStandard(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("batch/getStream")
    Call<JsonObject> getStream(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("batch/getBatch")
    Call<JsonObject> getBatch(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("batch/getSubject")
    Call<JsonObject> getSubject(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("batch/getBoard")
    Call<JsonObject> getBoard(@Field("webdata") JSONObject params);


    @FormUrlEncoded
    @POST("exam/addExamResult")
    Call<JsonObject> addExamResult(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("exam/addExam")
    Call<JsonObject> addExam(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("exam/getExamStudent")
    Call<JsonObject> getExamStudent(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("exam/getExamVirtualReport")
    Call<JsonObject> getExamVirtualReport(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("exam/updateExam")
    Call<JsonObject> updateExam(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("exam/deleteExam")
    Call<JsonObject> deleteExam(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("exam/getExam")
    Call<JsonObject> getExam(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("batch/addBatchAttandance")
    Call<JsonObject> addBatchAttandance(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("batch/getAttandanceVirtualReport")
    Call<JsonObject> getAttandanceVirtualReport(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("batch/getBatchStudent")
    Call<JsonObject> getBatchStudent(@Field("webdata") JSONObject params);

    /**
     * The method name differs from the path: it posts to student/getStudent, and both chat user
     * screens call it with an institute_id to fill their lists.
     */
    @FormUrlEncoded
    @POST("student/getStudent")
    Call<JsonObject> getStudentList(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("student/applyLeave")
    Call<JsonObject> applyLeave(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("gallery/deleteGallery")
    Call<JsonObject> deleteGallery(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("gallery/addGallery")
    Call<JsonObject> addGallery(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("gallery/getGallery")
    Call<JsonObject> getGallery(@Field("webdata") JSONObject params);


    @FormUrlEncoded
    @POST("inquiry/sendInquirySMS")
    Call<JsonObject> sendInquirySMS(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("inquiry/addInquiryComment")
    Call<JsonObject> addInquiryComment(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("inquiry/addInquiry")
    Call<JsonObject> addInquiry(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("inquiry/getInquiry")
    Call<JsonObject> getInquiry(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("inquiry/getInquiryComment")
    Call<JsonObject> getInquiryComment(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("inquiry/deleteInquiry")
    Call<JsonObject> deleteInquiry(@Field("webdata") JSONObject params);



    @FormUrlEncoded
    @POST("material/addMaterialCount")
    Call<JsonObject> addMaterialCount(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("material/deleteMaterial")
    Call<JsonObject> deleteMaterial(@Field("webdata") JSONObject params);

    /**
     * The method names drop the "FormData" suffix that the paths carry; the request is shaped like
     * the student upload calls.
     */
    @Multipart
    @POST("material/addMaterialFormData")
    Call<JsonObject> addMaterial(@Part("webdata") RequestBody params, @Part MultipartBody.Part profileImage);

    @Multipart
    @POST("material/updateMaterialFormData")
    Call<JsonObject> updateMaterial(@Part("webdata") RequestBody params, @Part MultipartBody.Part profileImage);

    @FormUrlEncoded
    @POST("material/getMaterial")
    Call<JsonObject> getMaterial(@Field("webdata") JSONObject params);



    /**
     * The materialVideo calls mirror the five material calls path for path under a different
     * prefix, so a change to one group usually needs the same change in the other.
     */
    @FormUrlEncoded
    @POST("materialVideo/addMaterialCount")
    Call<JsonObject> addMaterialVideoCount(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("materialVideo/deleteMaterial")
    Call<JsonObject> deleteMaterialVideo(@Field("webdata") JSONObject params);

    @Multipart
    @POST("materialVideo/addMaterialFormData")
    Call<JsonObject> addMaterialVideo(@Part("webdata") RequestBody params, @Part MultipartBody.Part profileImage);

    @Multipart
    @POST("materialVideo/updateMaterialFormData")
    Call<JsonObject> updateMaterialVideo(@Part("webdata") RequestBody params, @Part MultipartBody.Part profileImage);

    @FormUrlEncoded
    @POST("materialVideo/getMaterial")
    Call<JsonObject> getMaterialVideo(@Field("webdata") JSONObject params);



    /**
     * These are plain GETs with no parameters, unlike the form POSTs around them.
     */
    @GET("student/bulkSMSTemplates")
    Call<JsonObject> bulkSMSTemplates();

    @FormUrlEncoded
    @POST("student/sendBulkSMSNew")
    Call<JsonObject> sendBulkSMS(@Field("webdata") JSONObject params);

    @GET("student/reasonTemplates")
    Call<JsonObject> reasonTemplates();

    @FormUrlEncoded
    @POST("auth/snapShare")
    Call<JsonObject> snapShare(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("auth/referToFreind")
    Call<JsonObject> referToFreind(@Field("webdata") JSONObject params);

    /**
     * From here on, the request object is serialized as the whole body by the converter the
     * Retrofit instance was built with, and the reply is mapped onto the response class instead of
     * a JsonObject.
     */
    @POST("fieldOrders/getOrders")
    Call<ResponseOrderHistory> getOrderHistory(@Body RequestGetOrderHistory params);

    /**
     * This call reuses the order-history request type, so it sends the same fields to a different
     * path.
     */
    @POST("institute/getInstitutePayment")
    Call<ResponsePaymentInfo> getPaymentInfo(@Body RequestGetOrderHistory params);


    /**
     * This is the only body-based chat call whose reply stays a raw JsonObject, so its caller
     * parses the thread list by hand.
     */
    @POST("inbox/home")
    Call<JsonObject> getChatThreadList(@Body RequestChatThread params);


    /**
     * This call and getChatThread share RequestGetChatThread and differ only in path and response
     * type.
     */
    @POST("inbox/msg_read_list")
    Call<ResponseChatThreadReadTime> getChatThreadReadTime(@Body RequestGetChatThread params);

    @POST("inbox/sendMessage")
    Call<ResponseChatMessage> setChatThread(@Body RequestChatMessageThread params);

    @POST("inbox/thread_detail")
    Call<ResponseChatThread> getChatThread(@Body RequestGetChatThread params);

    /**
     * AddGroupChatUserActivity uses this call to create a group thread and reads the new thread_id
     * from the typed response.
     */
    @POST("inbox/addThread")
    Call<ResponseAddChatThread> AddChatThread(@Body RequestAddChatMessageThread params);
}
