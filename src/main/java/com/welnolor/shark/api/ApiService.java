/*
 * Declares the HTTP endpoints the app calls through Retrofit. Most methods return an RxJava
 * Observable wrapping BaseEntity, which fits ApiFetchingData.fetchingData. weChatlogin, testlogin
 * and getMediaSourceInfo return a Call that the caller must execute itself. Endpoints that need a
 * logged-in user take the token as the X-Auth-Token header. Relative paths resolve against the
 * Retrofit base URL, while getMediaSourceInfo and uploadFile take a full URL through @Url.
 */
package com.welnolor.shark.api;

import com.welnolor.shark.bean.ClazzInfo;
import com.welnolor.shark.bean.ClazzTaskInfo;
import com.welnolor.shark.bean.CoinInfo;
import com.welnolor.shark.bean.CouponInfo;
import com.welnolor.shark.bean.CreatePunchInfo;
import com.welnolor.shark.bean.EnrollDetailClazzInfo;
import com.welnolor.shark.bean.EnrollPaymentInfo;
import com.welnolor.shark.bean.EnrollPaymentOrderInfo;
import com.welnolor.shark.bean.EnrollPaymentOrderResult;
import com.welnolor.shark.bean.InteractionDetail;
import com.welnolor.shark.bean.LoginPostInfo;
import com.welnolor.shark.bean.LoginTestBean;
import com.welnolor.shark.bean.MediaResourceInfo;
import com.welnolor.shark.bean.PersonBasicInfo;
import com.welnolor.shark.bean.PersonBasicPutInfo;
import com.welnolor.shark.bean.PersonPrivateInfo;
import com.welnolor.shark.bean.PersonPrivatePutInfo;
import com.welnolor.shark.bean.PunchInfo;
import com.welnolor.shark.bean.TaskDetailInfo;
import com.welnolor.shark.bean.TaskInteractionInfo;
import com.welnolor.shark.bean.TodayPunchFileInfo;
import com.welnolor.shark.bean.TodayPunchInInfo;
import com.welnolor.shark.bean.UploadAuthoriseInfo;
import com.welnolor.shark.bean.UploadAuthoriseResult;
import com.welnolor.shark.bean.VersionUpdateInfo;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Returns a Call rather than an Observable, so login runs outside ApiFetchingData; the
     * LoginPostInfo body is sent as JSON.
     */
    @POST("wechat/auth")
    @Headers("Content-Type:application/json")
    Call<BaseEntity<PersonBasicInfo>> weChatlogin(@Body LoginPostInfo postInfo);

    /**
     * Posts a check-in for the class whose id fills {clazzId}; the response body type is left raw,
     * so no typed data comes back.
     */
    @POST("clazz/{clazzId}/checkin")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity> createPunchIn(@Header("X-Auth-Token") String token, @Path("clazzId") String clazzId, @Body CreatePunchInfo createPunchInfo);

    /**
     * The status query value is constrained by the ClazzInfo.ClassStatus annotation on the
     * parameter.
     */
    @GET("clazzes")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<List<ClazzInfo>>> getClasses(@Header("X-Auth-Token") String token, @Query("status") @ClazzInfo.ClassStatus String status);

    @GET("clazz/{clazzId}/tasks")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<ClazzTaskInfo>> getClazzTask(@Header("X-Auth-Token") String token, @Path("clazzId") String clazzId);

    @GET("account/coins")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<CoinInfo>> getCoins(@Header("X-Auth-Token") String token);

    @GET("account/coupons")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<List<CouponInfo>>> getCoupons(@Header("X-Auth-Token") String token);

    @GET("clazz/{clazzId}/introduction")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<EnrollDetailClazzInfo>> getEnrollDetailClazzInfo(@Header("X-Auth-Token") String token, @Path("clazzId") String clazzId);

    @GET("clazz/{clazzId}/payment")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<EnrollPaymentInfo>> getEnrollPaymentInfo(@Header("X-Auth-Token") String token, @Path("clazzId") String clazzId);

    /**
     * Both {clazzId} and {playId} are filled from path parameters, in that URL order.
     */
    @GET("clazz/{clazzId}/play/{playId}")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<InteractionDetail>> getInteractionDetail(@Header("X-Auth-Token") String token, @Path("clazzId") String clazzId, @Path("playId") String playId);

    @GET("clazz/{clazzId}/plays")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<List<TaskInteractionInfo>>> getInteractionInfo(@Header("X-Auth-Token") String token, @Path("clazzId") String clazzId);

    @GET
    @Headers("Content-Type:application/json")
    Call<MediaResourceInfo> getMediaSourceInfo(@Url() String url);

    @GET("account")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<PersonBasicInfo>> getPersonBasicInfo(@Header("X-Auth-Token") String token);

    @GET("account/privacy")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<PersonPrivateInfo>> getPersonPrivateInfo(@Header("X-Auth-Token") String token);

    /**
     * Singular checkin path reads today's check-in file, while the plural checkins path below
     * reads check-in records.
     */
    @GET("clazz/{clazzId}/checkin")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<TodayPunchFileInfo>> getPunchFile(@Header("X-Auth-Token") String token, @Path("clazzId") String clazzId);

    @GET("clazz/{clazzId}/checkins")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<PunchInfo>> getPunchInfo(@Header("X-Auth-Token") String token, @Path("clazzId") String clazzId);

    @GET("clazz/{clazzId}/task/{taskTarget}")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<TaskDetailInfo>> getTaskDetail(@Header("X-Auth-Token") String token, @Path("clazzId") String clazzId, @Path("taskTarget") String taskTarget);

    /**
     * Paging values are strings sent as query parameters; pageSize "10" and pageNumber "1" give a
     * URL ending checkins/trend?pageSize=10&pageNumber=1.
     */
    @GET("clazz/{clazzId}/checkins/trend")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<TodayPunchInInfo>> getTodayPunchInList(@Header("X-Auth-Token") String token, @Path("clazzId") String clazzId, @Query("pageSize") String pageSize, @Query("pageNumber") String pageNumber);

    /**
     * The platform query is fixed in the path and no token header is sent, so it works before
     * login.
     */
    @GET("version?platform=ANDROID")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<VersionUpdateInfo>> getVersionUpdate();

    /**
     * Same path as getEnrollPaymentInfo but POST, sending an EnrollPaymentOrderInfo body and
     * returning an EnrollPaymentOrderResult.
     */
    @POST("clazz/{clazzId}/payment")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<EnrollPaymentOrderResult>> processCourseEnroll(@Header("X-Auth-Token") String token, @Path("clazzId") String clazzId, @Body EnrollPaymentOrderInfo postInfo);

    /**
     * PUT replaces the account's basic information; the response body type is left raw.
     */
    @PUT("account")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity> putPersonBasicInfo(@Header("X-Auth-Token") String token, @Body PersonBasicPutInfo postInfo);

    @PUT("account/privacy")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity> putPersonPrivateInfo(@Header("X-Auth-Token") String token, @Body PersonPrivatePutInfo postInfo);

    /**
     * Returns a Call and takes a LoginTestBean instead of LoginPostInfo, posting to account/auth
     * rather than wechat/auth.
     */
    @POST("account/auth")
    @Headers("Content-Type:application/json")
    Call<BaseEntity<PersonBasicInfo>> testlogin(@Body LoginTestBean postInfo);

    /**
     * 获取七牛的上传token。
     */
    @POST("qiniu")
    @Headers("Content-Type:application/json")
    Observable<BaseEntity<UploadAuthoriseResult>> uploadAuthorise(@Header("X-Auth-Token") String token, @Body UploadAuthoriseInfo postInfo);

    @POST
    @Multipart
    Observable<BaseEntity> uploadFile(@Url() String url,
                                      @Part("token") RequestBody token,
                                      @Part("key") RequestBody key,
                                      @Part MultipartBody.Part file);
}
