/*
 * Exposes the app's child-rearing, early-course and jpk lesson endpoints as one object that
 * implements ChildRearingApi by passing every call, with its arguments unchanged, to a single
 * delegate built from ChildRearingApi through gsonService. Callers use the object directly;
 * RequestMusicUrlValid, for example, calls mediaShow. Each call returns an RxJava Observable of
 * ResWrapper, or of ResWrapper around PageResWrapper for paged lists. The object holds no state
 * besides the delegate, so the calls have no required order among themselves.
 */
package com.ixrivio.kid.service

import com.ixrivio.kid.core.PageResWrapper
import com.ixrivio.kid.core.ResWrapper
import com.ixrivio.kid.core.gsonService
import com.ixrivio.kid.model.AlivodResp
import com.ixrivio.kid.model.AnimateModel
import com.ixrivio.kid.model.BaseShareInfoModel
import com.ixrivio.kid.model.CommonResp
import com.ixrivio.kid.model.ConfigResp
import com.ixrivio.kid.model.EarlyLessonResp
import com.ixrivio.kid.model.JpkLessonAudioTypeOneResp
import com.ixrivio.kid.model.JpkLessonAudioTypeTwoResp
import com.ixrivio.kid.model.JpkLessonDetailResp
import com.ixrivio.kid.model.JpkRecommendListResp
import com.ixrivio.kid.model.LessonDetailResp
import com.ixrivio.kid.model.LessonListModelResp
import com.ixrivio.kid.model.LessonMonthListResp
import com.ixrivio.kid.model.LessonTypeThreeLessonDetailResp
import com.ixrivio.kid.model.LessonTypeThreeLessonResp
import com.ixrivio.kid.model.RecommendLessonResp
import com.ixrivio.kid.model.RecommendMenureListResp
import com.ixrivio.kid.model.StartPlayResp
import com.ixrivio.kid.model.SysConfigResp
import com.ixrivio.kid.ui.child_rearing.CommentListResp

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ChildRearingService : ChildRearingApi {
    /**
     * Built once, when the object is first accessed, and shared by all calls; every override
     * returns whatever this delegate returns, so the request and parsing behaviour comes from
     * ChildRearingApi and gsonService rather than from this object.
     */
    private val delegate: ChildRearingApi = gsonService.create(ChildRearingApi::class.java)

    @GET("api/banner")
    override fun banner(@Query("recommend_position") recommend_position: Int) = delegate.banner(recommend_position)

    @GET("api/rabbit-babe/lesson-show")
    override fun getLessonDetail(@Query("lesson_id") lesson_id: String, @Query("token") token: String) = delegate.getLessonDetail(lesson_id, token)

    @GET("api/parenting/point")
    override fun point(@Query("token") token: String?) = delegate.point(token)

    @FormUrlEncoded
    @POST("api/expert/post/recommend")
    override fun recommendExpertPost(@Field("token") token: String) = delegate.recommendExpertPost(token)

    @FormUrlEncoded
    @POST("api/earlyCourse/lesson/recommend")
    override fun recommendLesson(@Field("token") token: String) = delegate.recommendLesson(token)

    /**
     * Unlike recommendLesson, this POST carries no form body and no token.
     */
    @POST("api/earlyCourse/lesson/withOutToken")
    override fun recommendLessonWithOutToken(): Observable<ResWrapper<RecommendLessonResp>> = delegate.recommendLessonWithOutToken()

    /**
     * Sends no parameters at all and parses the result as a paged wrapper of JpkRecommendListResp.
     */
    @POST("api/jpk/recommend")
    override fun recommendJpkLesson(): Observable<ResWrapper<PageResWrapper<JpkRecommendListResp>>> {
        return delegate.recommendJpkLesson()
    }

    @GET("common/partner/sharecode")
    override fun share(@Query("token") token: String?) = delegate.share(token)

    @GET("api/parenting/tips")
    override fun tips(@Query("token") token: String?) = delegate.tips(token)

    @GET("api/parenting/appmenu")
    override fun menus(@Query("token") token: String?) = delegate.menus(token)

    @FormUrlEncoded
    @POST("api/rabbit-babe/share")
    override fun getShareInfo(@Field("lesson_id") lessonId: Int, @Field("token") token: String): Observable<ResWrapper<BaseShareInfoModel>> {
        return delegate.getShareInfo(lessonId, token)
    }

    /**
     * jpkLessonDetail and jpkLessonDetailQuit post the same jpk_lesson_id, token and terminal
     * fields; only the path and the parsed type (JpkLessonDetailResp versus CommonResp) differ.
     */
    @FormUrlEncoded
    @POST("api/jpk/lesson/show")
    override fun jpkLessonDetail(@Field("jpk_lesson_id") lessonId: Int, @Field("token") token: String, @Field("terminal") terminal: Int): Observable<ResWrapper<JpkLessonDetailResp>> {
        return delegate.jpkLessonDetail(lessonId, token, terminal)
    }

    @FormUrlEncoded
    @POST("api/jpk/lesson/quit")
    override fun jpkLessonDetailQuit(@Field("jpk_lesson_id") lessonId: Int, @Field("token") token: String, @Field("terminal") terminal: Int): Observable<ResWrapper<CommonResp>> {
        return delegate.jpkLessonDetailQuit(lessonId, token, terminal)
    }

    /**
     * Sends only the id query parameter, with no token; RequestMusicUrlValid passes a song id
     * converted to Int and reads the first play_info entry of the result.
     */
    @GET("common/alivod/getplayinfo")
    override fun mediaShow(@Query("id") media_id: Int): Observable<ResWrapper<AlivodResp>> {
        return delegate.mediaShow(media_id)
    }

    /**
     * month, early_course_id, child_id and per_page are all Int, so swapping two of them still
     * compiles; keep the declared order.
     */
    @FormUrlEncoded
    @POST("api/earlyCourse/lesson/index")
    override fun lessonList(@Field("month") month: Int, @Field("early_course_id") courseId: Int, @Field("child_id") childId: Int, @Field("per_page") perPage: Int, @Field("token") token: String): Observable<ResWrapper<PageResWrapper<LessonListModelResp>>> {
        return delegate.lessonList(month, courseId, childId, perPage, token)
    }

    @FormUrlEncoded
    @POST("api/earlyCourse/lesson/show")
    override fun lessonDetail(@Field("early_course_lesson_id") lessonId: Int, @Field("token") token: String): Observable<ResWrapper<LessonDetailResp>> {
        return delegate.lessonDetail(lessonId, token)
    }

    /**
     * month is the only nullable field, and Retrofit leaves it out of the form body when it is
     * null.
     */
    @FormUrlEncoded
    @POST("common/start-play")
    override fun startPlay(@Field("courselesson_id") courselesson_id: Int, @Field("lesson_type") lesson_type: Int, @Field("media_id") media_id: Int, @Field("month") month: Int?, @Field("courselesson_type") courselesson_type: String, @Field("token") token: String): Observable<ResWrapper<StartPlayResp>> {
        return delegate.startPlay(courselesson_id, lesson_type, media_id, month, courselesson_type, token)
    }

    /**
     * Takes nine arguments in the declared order; play_duration and lesson_duration are Long while
     * the ids and media_id are Int, and a null month is left out of the body as in startPlay.
     */
    @FormUrlEncoded
    @POST("common/complete-play")
    override fun completePlay(@Field("lesson_start_play_id") lesson_start_play_id: Int, @Query("start_play_at") start_play_at: String, @Field("courselesson_id") courselesson_id: Int, @Field("play_duration") play_duration: Long, @Field("lesson_duration") lesson_duration: Long, @Field("media_id") media_id: Int, @Field("month") month: Int?, @Field("courselesson_type") courselesson_type: String, @Field("token") token: String): Observable<ResWrapper<CommonResp>> {
        return delegate.completePlay(lesson_start_play_id, start_play_at, courselesson_id, play_duration, lesson_duration, media_id, month, courselesson_type, token)
    }

    /**
     * Pages through comments with page and per_page; comment_type, source and main_id are Int and
     * range is a String, all posted as form fields along with the token.
     */
    @FormUrlEncoded
    @POST("api/comment/index")
    override fun findComment(@Field("comment_type") comment_type: Int, @Field("per_page") per_page: Int, @Field("page") page: Int, @Field("source") source: Int, @Field("range") range: String, @Field("main_id") main_id: Int, @Field("token") token: String): Observable<ResWrapper<PageResWrapper<CommentListResp>>> {
        return delegate.findComment(comment_type, per_page, page, source, range, main_id, token)
    }

    /**
     * Unlike lessonList, this takes no child_id or per_page and parses into EarlyLessonResp rather
     * than a paged wrapper.
     */
    @FormUrlEncoded
    @POST("api/early-lesson/v2/index")
    override fun lessonDetailList(@Field("early_course_id") courseId: Int, @Field("month") month: Int, @Field("token") token: String): Observable<ResWrapper<EarlyLessonResp>> {
        return delegate.lessonDetailList(courseId, month, token)
    }

    @GET("api/rabbit-babe/selected-works")
    override fun getSelectedWorks(@Query("token") token: String): Observable<ResWrapper<AnimateModel>> {
        return delegate.getSelectedWorks(token)
    }

    @FormUrlEncoded
    @POST("api/earlyCourse/lesson/month")
    override fun lessonMonthList(@Field("early_course_id") courseId: Int, @Field("child_id") childId: Int, @Field("token") token: String): Observable<ResWrapper<LessonMonthListResp>> {
        return delegate.lessonMonthList(courseId, childId, token)
    }

    /**
     * getLessonImg and sysConfig request the same common/sysconfig/multi path with the same dtype
     * and scode query; only the list's element type differs, ConfigResp here and SysConfigResp
     * there.
     */
    @GET("common/sysconfig/multi")
    override fun getLessonImg(@Query("dtype") dtype: String, @Query("scode") scode: String): Observable<ResWrapper<List<ConfigResp>>> {
        return delegate.getLessonImg(dtype,scode)
    }

    /**
     * Both ids are Int (jpk_id, then jpk_lesson_id), so keep the argument order when calling.
     */
    @FormUrlEncoded
    @POST("api/jpk/lesson/playlist")
    override fun playLesson(@Field("jpk_id") jpk_id: Int, @Field("jpk_lesson_id") jpk_lesson_id: Int, @Field("token") token: String, @Field("terminal") terminal: Int): Observable<ResWrapper<JpkLessonAudioTypeOneResp>> {
        return delegate.playLesson(jpk_id, jpk_lesson_id, token, terminal)
    }

    /**
     * playJpkLesson, playLessonTwo and playLessonThree are GETs keyed by query values; of the
     * three, only playLessonThree sends a token, together with jpk_id and group_id.
     */
    @GET("api/jpk/group/playlesson")
    override fun playJpkLesson(@Query("lesson_id") lesson_id: Int): Observable<ResWrapper<LessonTypeThreeLessonDetailResp>> {
        return delegate.playJpkLesson(lesson_id)
    }

    /**
     * All three query values are nullable Strings, so Retrofit drops any of them that is null from
     * the URL.
     */
    @GET("api/recipe/mealrecommend")
    override fun recommendMenure(@Query("token") token: String?, @Query("children_id") children_id: String?, @Query("time") time: String?): Observable<ResWrapper<List<RecommendMenureListResp>>> {
        return delegate.recommendMenure(token, children_id, time)
    }

    @GET("common/sysconfig/multi")
    override fun sysConfig(@Query("dtype") dtype: String, @Query("scode") scode: String): Observable<ResWrapper<List<SysConfigResp>>> {
        return delegate.sysConfig(dtype, scode)
    }

    @GET("api/jpk/group/show")
    override fun playLessonTwo(@Query("jpk_id") jpk_id: Int): Observable<ResWrapper<JpkLessonAudioTypeTwoResp>> {
        return delegate.playLessonTwo(jpk_id)
    }

    @GET("api/jpkplay/lesson")
    override fun playLessonThree(@Query("jpk_id") jpk_id: Int, @Query("group_id") group_id: Int, @Query("token") token: String): Observable<ResWrapper<LessonTypeThreeLessonResp>> {
        return delegate.playLessonThree(jpk_id,group_id,token)
    }
}
