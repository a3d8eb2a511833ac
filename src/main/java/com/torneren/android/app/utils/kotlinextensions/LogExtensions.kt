/*
 * Logging helpers over Timber. A name such as a.b.Foo$Companion gives the tag Foo, and the testing
 * helper uses the fixed Testing tag.
 */
package com.torneren.android.app.utils.kotlinextensions

import timber.log.Timber

/**
 * Log tag of the receiver's class; a companion object logs under its outer class.
 */
val Any.LOG_TAG: String
    get() = javaClass.name.substringAfterLast('.').substringBefore('$')

/**
 * Logs a message meant for checking values while testing.
 */
fun logForTesting(message: String) {
    Timber.tag("Testing").d(message)
}
