/*
 * Holds the web page addresses the app opens, each one the H5BaseUrl joined with a hash route.
 * These are property initializers, so every address is fixed when the object first loads. Changing
 * H5BaseUrl later leaves the addresses unchanged, so switching the base address also means
 * reassigning each one.
 */
package com.ixrivio.kid.utilities

object H5Url {

    /**
     * Must stay declared first, because initializers run in order and every address below reads
     * this value.
     */
    var H5BaseUrl = "https://mb.sample.example/";

    /**
     * Shares the SinglePage route with H5_LESSON_INTRODUCE and differs from it only in the id
     * value.
     */
    var H5_USER_AGREEMENT = H5BaseUrl+"#/SinglePage?id=1" // 用户协议
    var H5_UPDATE_USER_INFO = H5BaseUrl+"#/user_info" // 修改个人信息
    var H5_FEEDBACK = H5BaseUrl+"#/feedback" // 用户反馈
    var H5_ABOUT_US = H5BaseUrl+"#/aboutus" // 关于我们
    var H5_ADD_BABY = H5BaseUrl+"#/add_baby" // 添加宝宝信息
    var H5_CHANGE_PHONE = H5BaseUrl+"#/change_mobile" //修改手机号
    var H5_BABY_KNOWLEDGE_DETAIL = H5BaseUrl+"#/information_detail" //育儿百科详情
    var H5_BABY_KNOWLEDGE = H5BaseUrl+"#/information_list" //育儿百科
    var H5_TIP_HISTORY = H5BaseUrl+"#/tips_history" //启蒙锦囊历史记录
    var H5_TIP_DETAIL = H5BaseUrl+"#/tips" // 启蒙锦囊详情
    /**
     * Ends with '=', so the caller appends the id; for example, H5_LESSON_EARLY + 5 ends in
     * early_course_lesson_id=5.
     */
    var H5_LESSON_EARLY = H5BaseUrl+"#/lesson?early_course_lesson_id=" // 亲子课程
    var H5_TOY = H5BaseUrl+"#/toylist?early_course_lesson_id=" // 课程需要的玩具
    var H5_LESSON_INTRODUCE = H5BaseUrl+"#/SinglePage?id=2" //亲子介绍
    var H5_PURCHASE = H5BaseUrl+"#/magicbox_purchase" // 宝箱购买
    var H5_RECEIVED = H5BaseUrl+"#/lingqu" //首次领取
    var H5_ADDRESS_LIST = H5BaseUrl+"#/address_list?type=0" // 地址管理
    var H5_HELP_CENTER = H5BaseUrl+"#/help_center" // 帮助中心
    var H5_MY_ORDER = H5BaseUrl+"#/orders" // 我的订单
    var H5_UPDATE_BABY = H5BaseUrl+"#/update_baby" // 修改宝宝信息
    var H5_COUPON = H5BaseUrl+"#/coupon" // 优惠券
    var H5_DUIHUAN = H5BaseUrl+"#/duihuan" // 优惠券兑换
    var H5_COURSE_LIST = H5BaseUrl+"#/course/list" //课程列表
    var H5_COURSE_JPK_DETAIL = H5BaseUrl+"#/course/detail?jpk_id=" //精品课课程简介
    var H5_COURSE_WEB_DETAIL = H5BaseUrl+"#/course/lesson_detail?jpk_lesson_id=" //课程详情页面
    /**
     * Has two %s slots, which String.format fills in order: the jpk_id first, then the
     * jpk_lesson_id.
     */
    var H5_JPK_SEND_COMMENT = H5BaseUrl+"#/course/add_comments?jpk_id=%s&jpk_lesson_id=%s" // 精品课课程评论发布
    var H5_JPK_SHOW_COMMENT = H5BaseUrl+"#/course/all_comments?jpk_id=%s&jpk_lesson_id=%s" // 精品课课程所有评论展示
    var H5_FOOD_INDEX = H5BaseUrl+"/#/food/index" // 亲子食谱首页
    /**
     * Has one %s slot for the recipe id, to be filled with String.format.
     */
    var H5_FOOD_DETAIL = H5BaseUrl+"/#/food/recipe?id=%s" // 亲子食谱详情
    var H5_EXPERT_LIST = H5BaseUrl+"/#/expert/list" // 育儿专家列表
    var H5_EXPERT_DETAIL = H5BaseUrl+"/#/expert/detail?id=%s" //育儿专家详情
    var H5_MY_COURSE = H5BaseUrl+"#/course/my_course" // 我的课程
    var H5_BABY_CENTER = H5BaseUrl+"#/live/index" // 宝宝中心
    var H5_GROW_UP = H5BaseUrl+"#/growth/index" // 成长轨迹
    var H5_SOCIAL = H5BaseUrl+"#/sq/recommend" // 推荐关注社区
    var H5_MESSAGE = H5BaseUrl+"#/ucenter/message_list" // 消息列表
    var H5_HOME = H5BaseUrl+"#/home/index" // 首页
    var H5_MENU2 = H5BaseUrl+"#/store_4/index"
    var H5_MENU3 = H5BaseUrl+"#/course/index"
    var H5_MENU4 = H5BaseUrl+"#/record/index"
    var H5_MENU5 = H5BaseUrl+"#/mine_4/index"
    var H5_MUSIC_TYPE_ONE = H5BaseUrl+"#/course/jpk_lesson_detail"
}
