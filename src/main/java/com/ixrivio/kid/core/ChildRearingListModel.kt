package com.ixrivio.kid.core

import com.ixrivio.kid.model.Banner
import com.ixrivio.kid.model.ChildRearingPoint
import com.ixrivio.kid.model.ChildRearingTips
import com.ixrivio.kid.model.ExpertPostListResp
import com.ixrivio.kid.model.JpkRecommendListResp
import com.ixrivio.kid.model.MenuResp
import com.ixrivio.kid.model.RecommendLessonResp
import com.ixrivio.kid.model.RecommendMenureListResp

/**
 * Description:育儿列表主页实体类
 */
data class ChildRearingListModel(
        var banner: List<Banner>?,
        var point: List<ChildRearingPoint>?,
        var tips: List<ChildRearingTips>?,
        var recommendLesson: RecommendLessonResp?,
        var menu: List<MenuResp>?,
        var jpks: List<JpkRecommendListResp>?,
        var menure: List<RecommendMenureListResp>?,
        var expertPost: List<ExpertPostListResp>?
)
