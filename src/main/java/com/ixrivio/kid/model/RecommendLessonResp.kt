/*
 * Fields start at fixed defaults; child starts null with no public setter.
 */
package com.ixrivio.kid.model

class RecommendLessonResp {


    val desc: String = ""

    val id: Int = 1

    val media_id: Int = 1

    val name: String = ""

    val thumb: String = ""

    var child: Child? = null
        private set
}
