/*
 * Describes one item; position and parentPosition are var, unlike the rest, so they can be set
 * after construction, as for an item inside a nested list.
 */
package com.ixrivio.kid.model

data class AnimateItemModel(val id: Int,
                            val share_unlock: Int,          //看全集需要分享
                            val is_free: Int,               //视频是否免费 不为空时就可以看了
                            val name: String,
                            val thumb: String,
                            val desc: String,
                            val created_at: String,
                            var position: Int,
                            var parentPosition: Int
)
