package com.jetbrains.bigdatatools.util

fun Throwable.toPresentableText(): String {
    var throwable = this
    val visited = ArrayList<Throwable>()
    // Follow the cause chain to the first throwable that has a message, stopping on cycles.
    while (throwable.message == null) {
        val cause: Throwable? = throwable.cause
        if (cause != null && !visited.contains(cause)) {
            visited.add(throwable)
            throwable = cause
        } else break
    }
    // Produces e.g. "IOException: timeout", or just the class name when no message was found.
    return "${throwable.javaClass.simpleName}${throwable.message?.let { ": $it" } ?: ""}"
}
