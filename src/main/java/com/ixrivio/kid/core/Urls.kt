/*
 * Holds relative endpoint paths with no leading slash, so resolving one against a base URL ending
 * in a slash, such as the default in RetrofitParams, appends it to that URL's path instead of
 * replacing it.
 */
package com.ixrivio.kid.core

/**
 * Every value is const, so it is inlined at compile time and may be used in annotation arguments.
 */
object Urls {
    //手机号登录
    const val PHONE_LOGIN = "api/mobileLogin"
    //微信注册
    const val WECHAT_REGISTER = "api/wechatRegister"
    //微信登录
    const val WECHAT_LOGIN = "api/wechatLogin"
    //绑定微信
    const val WECHAT_BIND = "api/user/bindingWechat"
    //个人信息获取
    const val SHOW_USER_INFO = "api/user/show"
    const val USER_BABY = "api/user/baby"
    //获取小孩列表
    const val CHILD_LIST = "api/user/child/index"
    //播宝盒子
    const val CHILD_RECOMMEND_LESSON = "api/earlyCourse/lesson/recommend"
    const val CHILD_RECOMMEND_LESSON_WITHOUT_TOKEN = "api/earlyCourse/lesson/withOutToken"
    //我用宝啪啪
    const val CHILD_JPK_LESSON = "api/jpk/recommend"
    //儿童食疗良方banner
    const val CHILD_REARING_BANNER = "api/banner"
    //儿童食疗良方
    const val CHILD_REARING_POINT = "api/parenting/point"
    //视频播放
    const val MEDIA_SHOW = "common/alivod/getplayinfo"
    //短信通知
    const val SEND_CODE = "common/code/store"
    //儿童食疗良方tips
    const val CHILD_REARING_TIPS = "api/parenting/tips"
    //课程列表
    const val CHILD_REARING_MENU = "api/parenting/appmenu"
    //获取动画
    const val LESSON_LIST = "api/earlyCourse/lesson/index"
    //上传头像
    const val UPLOAD_FILE = "common/upload/store"
    //获取动画详情
    const val LESSON_DETAIL = "api/earlyCourse/lesson/show"
    const val LESSON_MONTH = "api/earlyCourse/lesson/month"
}
