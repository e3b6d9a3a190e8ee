package com.ixrivio.kid.model

/**
* 名称：作者信息
*/
data class AuthorInfo(
    val name: String,
    val desc: String,
    val avatar: String
)
