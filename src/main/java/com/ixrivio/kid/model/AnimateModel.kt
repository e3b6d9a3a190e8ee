package com.ixrivio.kid.model

/**
 *
 * @Description:    动画页面 响应 模型
 */
data class AnimateModel(
    val total: Int,
    val user_info: AnimateUserInfo,
    val lessons: List<List<AnimateItemModel>>,
    val jpk: JPKModel
)
