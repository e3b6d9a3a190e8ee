/*
 * Wraps a single integer id in a data class, so it gets value equality and copy.
 */
package com.ixrivio.kid.model

data class StartPlayResp (
    val id: Int,
)
