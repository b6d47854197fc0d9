/*
 * Declares the Retrofit endpoints the app uses to reach its backend. Each method returns an
 * unparsed Call<ResponseBody> that the caller must execute or enqueue and then decode itself.
 * Almost every request carries its whole payload as one string named data. Most POSTs send it as a
 * URL query parameter beside a caller-supplied @Url, while the @FormUrlEncoded ones put it in the
 * request body. Relative paths in the annotations, and relative @Url values, resolve against the
 * base URL of whichever Retrofit instance builds this interface, which Retrofit requires to end
 * with a slash. A few GETs put an identifier into the path instead.
 */
package com.privenex.parent.contract;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HttpService {

    @POST()
    Call<ResponseBody> registerDevice(@Url String url, @Query("data") String param);

    @POST()
    Call<ResponseBody> register(@Url String url, @Query("data") String param);

    /**
     * The argument named url is really the device id, substituted into device/{device_id} and
     * percent-encoded by Retrofit, so a slash in it cannot add a path segment. The payload goes in
     * a form-encoded PUT body as field data.
     */
    @FormUrlEncoded
    @PUT("device/{device_id}")
    Call<ResponseBody> newRegisterDevice(@Path("device_id") String url, @Field("data") String param);

    @POST()
    Call<ResponseBody> bindingReg(@Url String url, @Query("data") String param);

    @POST()
    Call<ResponseBody> updateIsSolve(@Url String url, @Query("data") String param);

    @POST()
    Call<ResponseBody> command(@Url String url, @Query("data") String param);

    @POST()
    Call<ResponseBody> resetPassword(@Url String url, @Query("data") String param);

    @FormUrlEncoded
    @POST()
    Call<ResponseBody> cuc(@Url String url, @Field("data") String param);

    @POST()
    Call<ResponseBody> getRongCloudImToken(@Url String url, @Query("data") String param);

    @POST()
    Call<ResponseBody> selectHome(@Url String url, @Query("data") String param);

    @POST()
    Call<ResponseBody> selectVersionName(@Url String url, @Query("data") String param);

    @POST()
    Call<ResponseBody> checkMobile(@Url String url, @Query("data") String param);

    @POST()
    Call<ResponseBody> checkVerifyCode(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> setPassword(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> bindThirdPartyUser(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> checkMobileCode(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> thirdPartyLogin(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> all(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> login(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> checkForgetPassword(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> forgetPassword(@Url String url, @Query("data") String data);

    /**
     * A GET with the identifier in the path and data as a query parameter; a null data is dropped
     * from the query string rather than sent empty.
     */
    @GET("parents/user/getChildInfo/{url}")
    Call<ResponseBody> getChildInfo(@Path("url") String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> updateChildInfo(@Url String url, @Query("data") String data);

    /**
     * Takes no payload at all, so the single path value is the whole request, as with
     * helpquestion.
     */
    @GET("feedback/getFeedbackInfo/{url}")
    Call<ResponseBody> getFeedbackInfo(@Path("url") String url);

    @POST()
    Call<ResponseBody> getFeedbackInfoByUserId(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> getFeedbackDetail(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> goodsValidatePlay(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> goodsValidateCharge(@Url String url, @Query("data") String data);

    @POST()
    Call<ResponseBody> goodsCharge(@Url String url, @Query("data") String data);

    /**
     * type picks the goods listing by path segment, and data still travels as a query parameter.
     */
    @GET("parents/pay/goods/{type}")
    Call<ResponseBody> selectGoodsIds(@Path("type") String type, @Query("data") String data);

    /**
     * 图片上传修改地址
     *
     * @param url
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST()
    Call<ResponseBody> updateHead(@Url String url, @Field("data") String data);


    /**
     * 孩子应用取得地址
     *
     * @param url
     * @param data
     * @return
     */
    @GET("parents/app/getControlAppInfo/{url}")
    Call<ResponseBody> selectRestrictsApps(@Path("url") String url, @Query("is_control") String flag, @Query("data") String data);


    /**
     * 取所有应用列表
     *
     * @param url
     * @param data
     * @return
     */
    @GET("parents/app/getAllAppInfo/{url}")
    Call<ResponseBody> selectRestrictsAppsAll(@Path("url") String url, @Query("data") String data);

    /**
     * 孩子应用限制
     *
     * @param url
     * @param data
     * @return
     */
    @POST()
    Call<ResponseBody> deleteRestrictsApps(@Url String url, @Query("data") String data);

    /**
     * 孩子通讯录列表
     *
     * @param url
     * @param data
     * @return
     */
    @GET("parents/dial/getPhonebookInfo/{url}")
    Call<ResponseBody> selectContactList(@Path("url") String url, @Query("data") String data);

    /**
     * Unlike the GET above it, this adds contacts through a caller-supplied URL with the payload
     * in the query string.
     */
    @POST()
    Call<ResponseBody> addContactList(@Url String url, @Query("data") String data);

    /**
     * 孩子删除通讯录
     *
     * @param data
     * @return
     */
    @DELETE("parents/dial/deletePhonebookInfo/")
    Call<ResponseBody> deleteContact(@Query("data") String data);

    /**
     * markerId fills bookmark/{markerId} and the payload goes in a form body, the same PUT pattern
     * as newRegisterDevice.
     */
    @FormUrlEncoded
    @PUT("bookmark/{markerId}")
    Call<ResponseBody> updateMarkerHead(@Path("markerId") String url, @Field("data") String data);

    /**
     * 孩子拨号记录地址
     *
     * @param url
     * @param data
     * @return
     */
    @GET("parents/intercept/getCallRecord/{url}")
    Call<ResponseBody> selectCallInterception(@Path("url") String url, @Query("data") String data);

    /**
     * 孩子短信记录
     *
     * @param url
     * @param data
     * @return
     */
    @GET("parents/intercept/getSmsRecord/{url}")
    Call<ResponseBody> selectSmsInterception(@Path("url") String url, @Query("data") String data);

    /**
     * 拦截设置修改
     *
     * @param url
     * @param data
     * @return
     */
    @POST()
    Call<ResponseBody> updateInterception(@Url String url, @Query("data") String data);

    /**
     * 孩子删除短信记录
     *
     * @param data
     * @return
     */
    @DELETE("parents/intercept/deleteRecord")
    Call<ResponseBody> deleteSms(@Query("data") String data);


    /**
     * 书签列表
     *
     * @param url
     * @param data
     * @return
     */
    @GET("parents/browse/getBookmarkInfo/{url}")
    Call<ResponseBody> getBookmarkInfo(@Path("url") String url, @Query("data") String data);

    /**
     * 编辑书签
     *
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST("parents/browse/updateBookmarkInfo")
    Call<ResponseBody> updateMarker(@Field("data") String data);

    /**
     * 新增书签
     *
     * @param url
     * @param data
     * @return
     */
    @FormUrlEncoded
    @POST()
    Call<ResponseBody> addMarker(@Url String url, @Field("data") String data);

    /**
     * 删除书签
     *
     * @param data
     * @return
     */
    @DELETE("parents/browse/deleteBookmarkInfo")
    Call<ResponseBody> deleteMarker(@Query("data") String data);


    /**
     * 应用使用统计
     *
     * @param uid
     * @param data
     * @return
     */
    @GET("parents/monitor/getAppRecord/{childDeviceId}")
    Call<ResponseBody> selectAppTime(@Path("childDeviceId") String uid, @Query("data") String data);

    /**
     * 应用使用统计列表删除
     *
     * @param data
     * @return
     */
    @DELETE("parents/monitor/deleteAppRecord/")
    Call<ResponseBody> deleteAppTime(@Query("data") String data);

    /**
     * 历史网页列表
     *
     * @param uid
     * @param data
     * @return
     */
    @GET("parents/monitor/getBrowerRecord/{deviceId}")
    Call<ResponseBody> selectWebHistory(@Path("deviceId") String uid, @Query("data") String data);

    /**
     * 删除历史网页
     *
     * @param data
     * @return
     */
    @DELETE("parents/monitor/deleteBrowerRecord/")
    Call<ResponseBody> deleteWebHistory(@Query("data") String data);

    /**
     * 游戏/社交 APP列表
     *
     * @param url
     * @param data
     * @return
     */
    @GET("parents/app/getGroupAppInfo/{url}")
    Call<ResponseBody> selectGameSocialApps(@Path("url") String url, @Query("data") String data);

    /**
     * 限制时间的游戏/社交APP列表
     *
     * @param url
     * @param data
     * @return
     */
    @POST()
    Call<ResponseBody> selectGameSocial(@Url String url, @Query("data") String data);

    /**
     * The payload, however large, goes into the URL query rather than the body, so any URL length
     * limits on the server side apply to it.
     */
    @POST()
    Call<ResponseBody> updateGameSocial(@Url String url, @Query("data") String data);

    /**
     * Same query-string pattern, so whatever the caller puts in data appears in the request URL
     * rather than the body.
     */
    @POST()
    Call<ResponseBody> updatePassword(@Url String url, @Query("data") String data);

    /**
     * This DELETE carries no body; the entire request is the fixed path plus the data query
     * parameter.
     */
    @DELETE("parents/reg/unbindDevice/")
    Call<ResponseBody> deleteChildBind(@Query("data") String data);

    /**
     * The URL is supplied per call, so the caller decides which endpoint receives the name change.
     */
    @POST()
    Call<ResponseBody> updateChildName(@Url String url, @Query("data") String data);

    /**
     * 历史订单
     *
     * @param url
     * @param data
     * @return
     */
    @POST()
    Call<ResponseBody> historyOrder(@Url String url, @Query("data") String data);

    /**
     * Any feedback text is carried inside data in the query string, like the other dynamic POSTs.
     */
    @POST()
    Call<ResponseBody> addFeedback(@Url String url, @Query("data") String data);

    /**
     * Has a fixed path with no identifier, so only data varies between calls.
     */
    @GET("parents/pay/allgoods")
    Call<ResponseBody> allgoods(@Query("data") String data);

    /**
     * 获取孩子实时位置
     *
     * @param url
     * @param data
     * @return
     */
    @GET("parents/location/getRealTimeLocation/{parents_uid}")
    Call<ResponseBody> getRealTimeLocation(@Path("parents_uid") String url, @Query("data") String data);

    /**
     * 根据经纬度取地址
     *
     * @param latlng
     * @param sensor
     * @param language
     * @return
     */
    @GET("maps/api/geocode/json")
    Call<ResponseBody> getAddress(@Query("latlng") String latlng, @Query("sensor") boolean sensor, @Query("language") String language);

    /**
     * 审核书签列表
     *
     * @param url
     * @param data
     * @return
     */
    @GET("parents/browse/getReviewBookmarkInfo/{url}")
    Call<ResponseBody> getReviewBookmarkInfo(@Path("url") String url, @Query("data") String data);

    /**
     * charge_id is path-encoded, so pass the raw id; an already percent-encoded value would have
     * its % signs encoded again as %25.
     */
    @GET("parents/pay/getOrderStatus/{charge_id}")
    Call<ResponseBody> getOrderStatus(@Path("charge_id") String charge_id, @Query("data") String data);

    /**
     * Only the path value is sent, with no data parameter, and the response body comes back raw
     * for the caller to parse.
     */
    @GET("custom/helpquestion/{url}")
    Call<ResponseBody> helpquestion(@Path("url") String url);
}
