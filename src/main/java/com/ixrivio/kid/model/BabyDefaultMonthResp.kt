package com.ixrivio.kid.model

/**
 * 描述：默认月龄回应类
 */
data class BabyDefaultMonthResp(val child_id: Int,
                                val default_month: Int)
