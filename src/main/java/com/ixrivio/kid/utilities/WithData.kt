/*
 * Wraps a value of type T as a BooleanExt subtype that carries it in data.
 */
package com.ixrivio.kid.utilities

class WithData<T>(val data: T) : BooleanExt<T>()
