package com.ixrivio.kid.model

/**
 * 育儿贴士
 */
class ChildRearingTips {
    /*头像*/
    val avatar: String = ""

    /*宝宝类型*/
    var type: Int = 0
        /**
         * The setter is private and the class has no methods, so 0 persists unless set
         * reflectively.
         */
        private set

    /*宝宝ID*/
    var id: Int = 0
        private set

    /*宝宝名字*/
    val name: String = ""

    /*宝宝出身日期*/
    var birthdayToDays: String? = null
        private set

    /*贴士*/
    val tip = Tip("", 0, "", "")
}
