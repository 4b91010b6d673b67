// Stand-in for the Terminal plug-in of the host, written from this project's calls.
package org.jetbrains.plugins.terminal

class ShellStartupOptions(val workingDirectory: String? = null)
