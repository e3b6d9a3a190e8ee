/*
 * Declares a single shared BooleanExt<Nothing> instance named Otherwise.
 */
package com.ixrivio.kid.utilities

object Otherwise : BooleanExt<Nothing>()
