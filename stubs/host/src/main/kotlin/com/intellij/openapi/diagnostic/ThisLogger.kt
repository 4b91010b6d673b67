// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.diagnostic

/** The logger of the receiver's class. */
inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getInstance(T::class.java)
