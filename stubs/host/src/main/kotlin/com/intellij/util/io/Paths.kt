// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

fun Path.isFile(): Boolean = Files.isRegularFile(this)
