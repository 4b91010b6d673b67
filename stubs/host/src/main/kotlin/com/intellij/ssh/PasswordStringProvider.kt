// Stand-in for the host, written from this project's calls.
package com.intellij.ssh

/** Answers a password prompt (sudo); [provide] returns null when the user gives none. */
interface PasswordStringProvider {
  fun provide(tellThatPreviousPasswordWasWrong: Boolean): String?

  fun previousPasswordWasWrong() {}
}
