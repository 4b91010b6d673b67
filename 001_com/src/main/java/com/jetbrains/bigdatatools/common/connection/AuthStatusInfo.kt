/*
 * Pairs a displayable auth status message with a logged-in flag, false by default.
 */
package com.jetbrains.bigdatatools.common.connection

import org.jetbrains.annotations.Nls

data class AuthStatusInfo(@Nls val msg: String,
                          val isLoggedIn: Boolean = false)
