/*
 * Declares the Retrofit service for the parenting, early-course and jpk lesson screens, where
 * every endpoint returns an RxJava Observable of a ResWrapper around the response model. Most
 * methods put the token in a query parameter or a form field. When the caller omits it, the token
 * defaults to UserManager.instance.token, read again on each call, so a token changed after login
 * is picked up without rebuilding the service. GET methods send their arguments in the query
 * string, and @FormUrlEncoded POST methods send them in the form body. The start-play and
 * complete-play pair frames a playback session, and the show and quit pair does the same for a jpk
 * lesson.
 */
package com.ixrivio.kid.service

import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.PageResWrapper
import com.ixrivio.kid.core.ResWrapper
import com.ixrivio.kid.model.AlivodResp
import com.ixrivio.kid.model.AnimateModel
import com.ixrivio.kid.model.Banner
import com.ixrivio.kid.model.BaseLessonModel
import com.ixrivio.kid.model.BaseShareInfoModel
import com.ixrivio.kid.model.ChildRearingPoint
import com.ixrivio.kid.model.ChildRearingTips
import com.ixrivio.kid.model.CommonResp
import com.ixrivio.kid.model.ConfigResp
import com.ixrivio.kid.model.EarlyLessonResp
import com.ixrivio.kid.model.ExpertPostListResp
import com.ixrivio.kid.model.JpkLessonAudioTypeOneResp
import com.ixrivio.kid.model.JpkLessonAudioTypeTwoResp
import com.ixrivio.kid.model.JpkLessonDetailResp
import com.ixrivio.kid.model.JpkRecommendListResp
import com.ixrivio.kid.model.LessonDetailResp
import com.ixrivio.kid.model.LessonListModelResp
import com.ixrivio.kid.model.LessonMonthListResp
import com.ixrivio.kid.model.LessonTypeThreeLessonDetailResp
import com.ixrivio.kid.model.LessonTypeThreeLessonResp
import com.ixrivio.kid.model.MenuResp
import com.ixrivio.kid.model.RecommendLessonResp
import com.ixrivio.kid.model.RecommendMenureListResp
import com.ixrivio.kid.model.ShareResp
import com.ixrivio.kid.model.StartPlayResp
import com.ixrivio.kid.model.SysConfigResp
import com.ixrivio.kid.ui.child_rearing.CommentListResp
import com.ixrivio.kid.utilities.DateUtil

import io.reactivex.Observable

import java.util.Date

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations. The relative paths resolve against
 * the base URL of whatever Retrofit instance creates this interface.
 */
interface ChildRearingApi {

    @GET("api/parenting/appmenu")
    fun menus(@Query("token") token: String? = UserManager.instance.token):
            Observable<ResWrapper<List<MenuResp>>>

    /**
     * Same token handling as menus: a null token is dropped from the query string.
     */
    @GET("api/parenting/tips")
    fun tips(@Query("token") token: String? = UserManager.instance.token):
            Observable<ResWrapper<List<ChildRearingTips>>>

    /**
     * Same token handling as menus, but the result is a list of ChildRearingPoint.
     */
    @GET("api/parenting/point")
    fun point(@Query("token") token: String? = UserManager.instance.token):
            Observable<ResWrapper<List<ChildRearingPoint>>>

    /**
     * Unlike the GET endpoints above, the token is a non-null String and travels in the form body.
     */
    @FormUrlEncoded
    @POST("api/earlyCourse/lesson/recommend")
    fun recommendLesson(@Field("token") token: String = UserManager.instance.token):
            Observable<ResWrapper<RecommendLessonResp>>

    /**
     * perPage defaults to 100, so a caller that passes only month, courseId and childId gets up to
     * 100 lessons in one PageResWrapper page. Paging through more requires passing perPage
     * explicitly.
     */
    @FormUrlEncoded
    @POST("api/earlyCourse/lesson/index")
    fun lessonList(
        @Field("month") month: Int,
        @Field("early_course_id") courseId: Int,
        @Field("child_id") childId: Int,
        @Field("per_page") perPage: Int = 100,
        @Field("token") token: String = UserManager.instance.token
    ):
    Observable<ResWrapper<PageResWrapper<LessonListModelResp>>>


    /**
     * 新的课程列表逻辑
     */
    @FormUrlEncoded
    @POST("api/early-lesson/v2/index")
    fun lessonDetailList(
            @Field("early_course_id") courseId: Int,
            @Field("month") month: Int,
            @Field("token") token: String = UserManager.instance.token
    ):
            Observable<ResWrapper<EarlyLessonResp>>

    /**
     * 课程按月数据
     * @param courseId 课程ID
     */
    @FormUrlEncoded
    @POST("api/earlyCourse/lesson/month")
    fun lessonMonthList(
        @Field("early_course_id") courseId: Int,
        @Field("child_id") childId: Int,
        @Field("token") token: String = UserManager.instance.token
    ):
    Observable<ResWrapper<LessonMonthListResp>>

    /**
     * 课程详情
     */
    @FormUrlEncoded
    @POST("api/earlyCourse/lesson/show")
    fun lessonDetail(
        @Field("early_course_lesson_id") lessonId: Int,
        @Field("token") token: String = UserManager.instance.token
                    ):
            Observable<ResWrapper<LessonDetailResp>>

    /**
     * 课程开始播放
     */
    @FormUrlEncoded
    @POST("common/start-play")
    fun startPlay(
            @Field("courselesson_id") courselesson_id: Int,
            @Field("lesson_type") lesson_type: Int,
            @Field("media_id") media_id: Int,
            @Field("month") month: Int?,
            @Field("courselesson_type") courselesson_type: String = "course_jpk_lesson",
            @Field("token") token: String = UserManager.instance.token
    ):
            Observable<ResWrapper<StartPlayResp>>

    /**
     * This request carries only the media id as the id query parameter, with no token. It returns
     * the AlivodResp play info for that media.
     */
    @GET("common/alivod/getplayinfo")
    fun mediaShow(
            @Query("id") media_id: Int
    ):
            Observable<ResWrapper<AlivodResp>>

    /**
     * 课程结束播放
     */
    @FormUrlEncoded
    @POST("common/complete-play")
    fun completePlay(
            @Field("lesson_start_play_id") lesson_start_play_id: Int,
            @Query("start_play_at") start_play_at: String,
            @Field("courselesson_id") courselesson_id: Int,
            @Field("play_duration") play_duration: Long,
            @Field("lesson_duration") lesson_duration: Long,
            @Field("media_id") media_id: Int,
            @Field("month") month: Int?,
            @Field("courselesson_type") courselesson_type: String = "course_jpk_lesson",
            @Field("token") token: String = UserManager.instance.token
    ):
            Observable<ResWrapper<CommonResp>>

    /** 项目评论列表 **/
    @FormUrlEncoded
    @POST("api/comment/index")
    fun findComment(
            @Field("comment_type") comment_type: Int = 1,
            @Field("per_page") per_page: Int = 3,
            @Field("page") page: Int = 1,
            @Field("source") source: Int = 2,
            @Field("range") range: String = "all",
            @Field("main_id") main_id: Int,
            @Field("token") token: String = UserManager.instance.token
    ):
            Observable<ResWrapper<PageResWrapper<CommentListResp>>>

    /**
     * 专家经验贴 推荐列表
     */
    @FormUrlEncoded
    @POST("api/expert/post/recommend")
    fun recommendExpertPost(
            @Field("token") token: String = UserManager.instance.token
    ):
            Observable<ResWrapper<PageResWrapper<ExpertPostListResp>>>

    /**
     * The request carries no token. recommend_position defaults to 1, so a call with no arguments
     * asks for the banners of position 1.
     */
    @GET("api/banner")
    fun banner(
            @Query("recommend_position") recommend_position: Int = 1
    ):
            Observable<ResWrapper<List<Banner>>>

    /**
     * With no arguments this sends dtype app_home_page_hidden_part and scode jpk. getLessonImg
     * further down calls the same path with different dtype and scode values and parses the answer
     * as ConfigResp instead of SysConfigResp.
     */
    @GET("common/sysconfig/multi")
    fun sysConfig(
            @Query("dtype") dtype: String = "app_home_page_hidden_part",
            @Query("scode") scode: String = "jpk"
    ):
            Observable<ResWrapper<List<SysConfigResp>>>


    /**
     * 推荐食谱列表
     */
    @GET("api/recipe/mealrecommend")
    fun recommendMenure(
            @Query("token") token: String? = UserManager.instance.token,
            @Query("children_id") children_id:String?,
            @Query("time") time: String? = DateUtil.getTimeFormat(Date())
    ): Observable<ResWrapper<List<RecommendMenureListResp>>>

    /**
     * A null token is omitted from the query, as in menus.
     */
    @GET("common/partner/sharecode")
    fun share(
            @Query("token") token: String? = UserManager.instance.token
    ):
            Observable<ResWrapper<ShareResp>>


    /** 精品课相关设置 */

    @GET("common/sysconfig/multi")
    fun getLessonImg(
            @Query("dtype") dtype: String = "babo_box_intro_top",
            @Query("scode") scode: String = "babo_box_intro_top_image"
    ):
            Observable<ResWrapper<List<ConfigResp>>>



    /**
     * Sends the lesson id and the token as form fields and returns the share data for that lesson
     * as a BaseShareInfoModel.
     */
    @FormUrlEncoded
    @POST("api/rabbit-babe/share")
    fun getShareInfo(
            @Field("lesson_id") lessonId: Int,
            @Field("token") token: String = UserManager.instance.token
    ):
            Observable<ResWrapper<BaseShareInfoModel>>

    /**
     * The token here is a non-null query parameter, so it is always present in the URL.
     */
    @GET("api/rabbit-babe/selected-works")
    fun getSelectedWorks(
            @Query("token") token: String = UserManager.instance.token
    ):
            Observable<ResWrapper<AnimateModel>>

    /**
     * lesson_id is typed as String here, while the other lesson ids in this interface are Int. A
     * caller holding an Int has to convert it first.
     */
    @GET("api/rabbit-babe/lesson-show")
    fun getLessonDetail(
        @Query("lesson_id") lesson_id: String,
        @Query("token") token: String = UserManager.instance.token
    ):
            Observable<ResWrapper<BaseLessonModel>>

    /**
     * This request has no parameters and no token, and it returns the same RecommendLessonResp as
     * recommendLesson.
     */
    @POST("api/earlyCourse/lesson/withOutToken")
    fun recommendLessonWithOutToken():
            Observable<ResWrapper<RecommendLessonResp>>

    /**
     * Sends jpk_lesson_id, the token and the terminal code as form fields. jpkLessonDetailQuit
     * posts the same three fields to the quit path.
     */
    @FormUrlEncoded
    @POST("api/jpk/lesson/show")
    fun jpkLessonDetail(
            @Field("jpk_lesson_id") lessonId: Int,
            @Field("token") token: String = UserManager.instance.token,
            @Field("terminal") terminal: Int = 2 //1：IOS， 2：Android
    ): Observable<ResWrapper<JpkLessonDetailResp>>

    /**
     * Takes the same arguments as jpkLessonDetail and is meant to follow it when the lesson is
     * left. It returns only a CommonResp.
     */
    @FormUrlEncoded
    @POST("api/jpk/lesson/quit")
    fun jpkLessonDetailQuit(
        @Field("jpk_lesson_id") lessonId: Int,
        @Field("token") token: String = UserManager.instance.token,
        @Field("terminal") terminal: Int = 2 //1：IOS， 2：Android
    ): Observable<ResWrapper<CommonResp>>

    /**
     * Only jpk_id is sent, with no token.
     */
    @GET("api/jpk/group/show")
    fun playLessonTwo(
        @Query("jpk_id") jpk_id: Int
    ): Observable<ResWrapper<JpkLessonAudioTypeTwoResp>>

    /**
     * group_id picks the group within jpk_id. The token is attached, unlike playLessonTwo.
     */
    @GET("api/jpkplay/lesson")
    fun playLessonThree(
        @Query("jpk_id") jpk_id: Int,
        @Query("group_id") group_id: Int,
        @Query("token") token: String = UserManager.instance.token
    ): Observable<ResWrapper<LessonTypeThreeLessonResp>>

    /**
     * Two ids are sent, jpk_id and jpk_lesson_id. Swapping the arguments still compiles because
     * both are Int.
     */
    @FormUrlEncoded
    @POST("api/jpk/lesson/playlist")
    fun playLesson(
        @Field("jpk_id") jpk_id: Int,
        @Field("jpk_lesson_id") jpk_lesson_id: Int,
        @Field("token") token: String = UserManager.instance.token,
        @Field("terminal") terminal: Int = 2 //1：IOS， 2：Android
    ): Observable<ResWrapper<JpkLessonAudioTypeOneResp>>

    /**
     * Only lesson_id goes in the query string, with no token. The result is the same
     * LessonTypeThreeLessonDetailResp family used by playLessonThree.
     */
    @GET("api/jpk/group/playlesson")
    fun playJpkLesson(
        @Query("lesson_id") lesson_id: Int
    ): Observable<ResWrapper<LessonTypeThreeLessonDetailResp>>

    /**
     * 精品课推荐
     */
    @POST("api/jpk/recommend")
    fun recommendJpkLesson(): Observable<ResWrapper<PageResWrapper<JpkRecommendListResp>>>
}
