/*
 * Holds one Long length; being a data class, it compares by value.
 */
package com.ixrivio.kid.model

data class PlayMedia(val length: Long)
