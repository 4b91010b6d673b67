// Stand-in for the IDE host, written from this project's calls.
package com.intellij.credentialStore

fun generateServiceName(subsystem: String, key: String): String = "IntelliJ Platform $subsystem — $key"
