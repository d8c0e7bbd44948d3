/*
 * Declares the app's REST endpoints as a Retrofit interface. Retrofit generates an implementation,
 * and each method returns a Call that sends nothing until it is executed or enqueued. The calls
 * cover accounts (token, registration, profile, statistics), dreams (OData listing, creation,
 * patching, likes) and payments. Response JSON is mapped onto the model classes, or left as a raw
 * ResponseBody for the caller to parse. Every Authorization header value is passed through
 * verbatim from the caller, so any prefix the server expects must already be in the string.
 */
package com.dravito.fsrhilmkapp.model;

import com.dravito.fsrhilmkapp.viewmodel.SendDreamViewModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface APIServes {

    @GET("api/Account/UserInfo")
    Call<TempResponseData> login(@Header("Authorization") String token);

    @Headers({"Content-Type:application/x-www-form-urlencoded"})
    @FormUrlEncoded
    @POST("Token")
    Call<TokenData> getToken(@Field("grant_type") String granet_type,
                             @Field("username") String name, @Field("password") String password);

    /**
     * sendUserData and sendInterpreterData post to the same Register path. Only the body type
     * differs, so the server receives whichever object's fields the JSON converter writes.
     */
    @Headers({"Content-Type:application/json"})
    @POST("api/Account/Register")
    Call<ResponseBody> sendUserData(@Body ClientData user);

    @Headers({"Content-Type:application/json"})
    @POST("api/Account/Register")
    Call<ResponseBody> sendInterpreterData(@Body InterpreterData interpreterData);

    @GET("api/Account/getAllStatistics")
    Call<AllStaticsData> getAllStatics();

    /**
     * The id goes in the query string and the profile goes in the JSON body. The reply is parsed
     * back into an InterpreterData.
     */
    @Headers({"Content-Type:application/json"})
    @POST("api/Account/updateUserInfo?")
    Call<InterpreterData> updateProfile(
            @Header("Authorization") String token,
            @Query("id") String id,
            @Body InterpreterData interpreterData);

    /**
     * Uses the same path as getSingleInterpreterData. The two differ only in which model the
     * response JSON is mapped onto.
     */
    @GET("api/Account/GetSingleUserInfo?")
    @Headers("Content-Type:application/json")
    Call<ClientData> getSingleUserData(@Header("Authorization") String token, @Query("id") String id);

    @GET("api/Account/GetNotifications?")
    @Headers("Content-Type:application/json")
    Call<ResponseBody> getInterpreterStatus(@Header("Authorization") String token, @Query("id") String id);

    @GET("api/Account/GetSingleUserInfo?")
    @Headers("Content-Type:application/json")
    Call<InterpreterData> getSingleInterpreterData(@Header("Authorization") String token, @Query("id") String id);

    @GET("api/Account/GetInterpreters")
    @Headers("Content-Type:application/json")
    Call<List<AllInterpretResponse>> getAllInterpreters(@Header("Authorization") String token);

    /**
     * Each map entry becomes one query parameter, so the caller builds the OData options itself.
     * getFilteredDream hits the same path in the same way.
     */
    @GET("odata/Dreams?")
    @Headers("Content-Type:application/json")
    Call<PublicDreamsResponse> getDreams(@QueryMap Map<String, String> map);

    @GET
    Call<List<PlansData>> getPlansData(@Url String plansUrl);

    @Headers("Content-Type:application/json")
    @POST
    Call<CardResponse> paidDirectPayment(@Url String Url, @Header("Authorization") String token, @Body Card card);

    @PATCH
    @Headers("Content-Type:application/json")
    Call<Value> patchDreamWithInterpreter(@Header("Authorization") String token, @Url String dreamUrl, @Body PatchData patchData);

    /**
     * These v2 paths are relative like the others, so they resolve against the base URL of
     * whichever Retrofit instance created this interface. They authorize with an order token
     * passed in by the caller.
     */
    @Headers("Content-Type:application/json")
    @POST("v2/InitiatePayment")
    Call<InitiatePayment> initiatePayment(@Header("Authorization") String orderToken, @Body InitiateData intiateData);

    @Headers("Content-Type:application/json")
    @POST("v2/ExecutePayment")
    Call<ExcutePaymentResponse> excutePayment(@Header("Authorization") String ordertokan, @Body ExcutePayment excutePayment);

    @PATCH
    @Headers("Content-Type:application/json")
    Call<Value> explianDream(@Header("Authorization") String token, @Url String dreamUrl, @Body DreamDesc desc);

    @GET("odata/InterprationPaths")
    @Headers("Content-Type:application/json")
    Call<InterprationPaths> getPlans(@Header("Authorization") String token);

    @GET("api/Account/getRemainingTimeForAPlan?")
    @Headers("Content-Type:application/json")
    Call<ResponseBody> getWatingTimeForPlan(@Header("Authorization") String token,
                                            @QueryMap Map<String, String> dreamsParams);

    @POST("odata/Dreams")
    @Headers("Content-Type:application/json")
    Call<SendDreamViewModel.DreamResponseData> addNewDream(@Header("Authorization") String token,
                                                           @Body DreamDesc dreamDesc);
    @Multipart
    @POST("api/Core/Upload")
    Call<UploadPhotoResponse> uploadImage(@Header("Authorization") String token, @Part MultipartBody.Part file);

    @Headers("Content-Type:application/json")
    @POST("api/Account/ChangePassword")
    Call<ResponseBody> resetPassword(@Header("Authorization") String token, @Body Reset_password_Data data);

    @GET("odata/Dreams?")
    @Headers("Content-Type:application/json")
    Call<PublicDreamsResponse> getFilteredDream(@QueryMap Map<String, String> map);

    @POST("odata/ContactUs")
    @Headers("Content-Type:application/json")
    Call<ContactUsBody> sendMessage(@Header("Authorization") String token, @Body ContactUsBody body);

    /**
     * The dream id goes in the query string and no request body is sent.
     */
    @POST("api/Account/Like?")
    @Headers("Content-Type:application/json")
    Call<Value> sendLike(@Header("Authorization") String token, @Query("id") String id);


}
