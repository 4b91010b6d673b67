package com.jetbrains.bigdatatools.util

fun Throwable.toPresentableText(): String {
    var msg = this
    val oldMsg = ArrayList<Throwable>()
    // Follow the cause chain to the first throwable that has a message, stopping on cycles.
    while (msg.message == null) {
        val oldM: Throwable? = msg.cause
        if (oldM != null && !oldMsg.contains(oldM)) {
            oldMsg.add(msg)
            msg = oldM
        } else break
    }
    // Produces e.g. "IOException: timeout", or just the class name when no message was found.
    return "${msg.javaClass.simpleName}${msg.message?.let { ": $it" } ?: ""}"
}
