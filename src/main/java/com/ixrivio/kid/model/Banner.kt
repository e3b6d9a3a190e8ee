package com.ixrivio.kid.model

/**
 * 名称：横幅
 */
data class Banner(
    val cover:String,
    val created_at:String,
    val id:Int,
    val jump_id:Int,
    val jump_type:Int,
    val jump_url:String,
    val recommend_position:Int,
    val sort:Int,
    val status:Int,
    val updated_at:String
)
