// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util

inline fun <reified T> Any?.castSafelyTo(): T? = this as? T
