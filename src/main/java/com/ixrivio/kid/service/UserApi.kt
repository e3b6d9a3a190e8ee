/*
 * Declares the HTTP contract for login, push registration, child profiles, event tracking, upgrade
 * checks and uploads; each method maps a relative path to an RxJava Observable of a ResWrapper
 * around its response model, and the request runs only when that Observable is subscribed.
 * Form-encoded methods send @Field values in the body, while the GET, tracking and upload methods
 * put values in the query string. Several defaults are evaluated at each call: the current token
 * from UserManager.instance and the JPush registration ID read through APP.instance(). Those
 * singletons must therefore be ready before any call leaves such an argument out.
 */
package com.ixrivio.kid.service

import cn.jpush.android.api.JPushInterface

import com.ixrivio.kid.APP
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.PageResWrapper
import com.ixrivio.kid.core.ResWrapper
import com.ixrivio.kid.model.AddBabyResp
import com.ixrivio.kid.model.BabyDefaultMonthResp
import com.ixrivio.kid.model.BabyInfoResp
import com.ixrivio.kid.model.ChildInfo
import com.ixrivio.kid.model.CommonResp
import com.ixrivio.kid.model.CreateUploadResp
import com.ixrivio.kid.model.HasBabyResp
import com.ixrivio.kid.model.LoginResp
import com.ixrivio.kid.model.UpdateResp
import com.ixrivio.kid.model.UploadResp
import com.ixrivio.kid.model.UserInfoResp

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface UserApi {

    /**
     * 注册推送ID
     */
    @FormUrlEncoded
    @POST("api/user/register-pushid")
    fun registerPushId(@Field("token")
                       token: String = UserManager.instance.token,
                       @Field("pushid")
                       pushid: String = JPushInterface.getRegistrationID(APP.instance())): Observable<ResWrapper<CommonResp>>

    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("common/code/store")
    fun sendCode(@Field("mobile") mobile: String,
                 @Field("type") type: Int): Observable<ResWrapper<CommonResp>>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("api/mobileLogin")
    fun mobileLogin(@Field("mobile") mobile: String,
                    @Field("code") code: Int,
                    @Field("pushid") pushid: String = JPushInterface.getRegistrationID(APP.instance()),
                    @Field("terminal") terminal: Int = 4): Observable<ResWrapper<LoginResp>>

    /**
     * 添加孩子
     */
    @FormUrlEncoded
    @POST("api/user/child/store")
    fun addBaby(@Field("token") token: String,
                @Field("birthday") birthday: String,
                @Field("status") status: Int = 2,
                @Field("sex") sex: Int = 0,
                @Field("name") name: String = "Baby",
                @Field("type") type: Int = 15): Observable<ResWrapper<AddBabyResp>>

    /**
     * 判断用户是否有宝宝
     */
    @FormUrlEncoded
    @POST("api/user/hasBaby")
    fun hasBaby(
            @Field("token") token: String
    ): Observable<ResWrapper<HasBabyResp>>


    /**
     * 宝宝信息
     */
    @FormUrlEncoded
    @POST("api/user/baby")
    fun babyInfo(
            @Field("token") token: String
    ): Observable<ResWrapper<BabyInfoResp>>


    /**
     * 用户信息
     */
    @FormUrlEncoded
    @POST("api/user/show")
    fun showUserInfo(
            @Field("token") token: String
    ): Observable<ResWrapper<UserInfoResp>>

    /**
     * 常规通用事件跟踪
     */
    @POST("api/track/common")
    fun commonTrack(@QueryMap map: HashMap<String, String>): Observable<ResWrapper<CommonResp>>

    /**
     * App状态事件追踪
     */
    @POST("api/track/appStatus")
    fun appStatusTrack(@QueryMap map: HashMap<String, String>): Observable<ResWrapper<CommonResp>>

    /**
     * 启动接口
     */
    @GET("common/startup")
    fun startup(@Query("token") token: String): Observable<ResWrapper<CommonResp>>

    /**
     * 更新
     */
    @GET("api/upgrade")
    fun update(@Query("current_version") version: Int, @Query("terminal") terminal: Int = 2): Observable<ResWrapper<UpdateResp>>

    /**
     * 文件上传
     */
    @Multipart
    @POST("common/upload/store")
    fun uploadFile(@Query("token") token: String, @Part body: MultipartBody.Part): Observable<ResWrapper<UploadResp>>

    /**
     * 创建视频上传
     */
    @GET("common/alivod/createuploadvideo")
    fun createUploadVideo(@Query("title") title: String,
                          @Query("media_type") media_type: String,
                          @Query("file_name") file_name: String): Observable<ResWrapper<CreateUploadResp>>

    /**
     * 获取宝宝列表
     */
    @FormUrlEncoded
    @POST("api/user/child/index")
    fun childList(@Field("token") token: String): Observable<ResWrapper<PageResWrapper<ChildInfo>>>

    /**
     * 微信登陆
     */
    @FormUrlEncoded
    @POST("api/wechatLogin")
    fun wechatLogin(@Field("app_id") app_id: String = "WECHAT_APP_ID_PLACEHOLDER",
                    @Field("unionid") unionid: String,
                    @Field("openid") openid: String,
                    @Field("wechat_name") wechatName: String?,
                    @Field("pushid") pushid: String = JPushInterface.getRegistrationID(APP.instance())): Observable<ResWrapper<LoginResp>>

    /**
     * 微信注册
     */
    @FormUrlEncoded
    @POST("api/wechatRegister")
    fun wechatRegister(@Field("app_id") app_id: String = "WECHAT_APP_ID_PLACEHOLDER",
                       @Field("unionid") unionid: String,
                       @Field("openid") openid: String,
                       @Field("mobile") mobile: String,
                       @Field("code") code: Int,
                       @Field("pushid") pushid: String = JPushInterface.getRegistrationID(APP.instance()),
                       @Field("terminal") terminal: Int = 4,
                       @Field("headimgurl") headimgurl: String?,
                       @Field("nickname") nickname: String?,
                       @Field("province") province: String?,
                       @Field("city") city: String?): Observable<ResWrapper<LoginResp>>

    /**
     * 微信绑定
     */
    @FormUrlEncoded
    @POST("api/user/bindingWechat")
    fun wechatBind(@Field("app_id") app_id: String = "WECHAT_APP_ID_PLACEHOLDER",
                   @Field("unionid") unionid: String,
                   @Field("openid") openid: String,
                   @Field("token") token: String,
                   @Field("headimgurl") headimgurl: String?,
                   @Field("nickname") nickname: String?,
                   @Field("province") province: String?,
                   @Field("city") city: String?): Observable<ResWrapper<CommonResp>>

    /**
     * 获取默认月
     */
    @GET("api/user/child/has-default-month")
    fun getDefaultMonth(@Query("token") token: String): Observable<ResWrapper<BabyDefaultMonthResp>>

    /**
     * 设置默认月
     */
    @FormUrlEncoded
    @POST("api/user/child/set-default-month")
    fun setDefaultMonth(@Field("token") token: String,
                        @Field("child_id") child_id: Int,
                        @Field("default_month") default_month: Int): Observable<ResWrapper<CommonResp>>

}
