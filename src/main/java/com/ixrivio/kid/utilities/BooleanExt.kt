package com.ixrivio.kid.utilities

/**
 * Result of a Boolean test: WithData holds the value of the true branch, Otherwise stands for
 * the false one.
 */
sealed class BooleanExt<out T>
