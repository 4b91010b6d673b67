/*
 * A JAAS callback handler that answers name and password callbacks from its constructor arguments.
 * Any value that is missing is taken from the credentials stored in KerberosSettings.
 */
package com.jetbrains.bigdatatools.settings.kerberos

import javax.security.auth.callback.Callback
import javax.security.auth.callback.CallbackHandler
import javax.security.auth.callback.NameCallback
import javax.security.auth.callback.PasswordCallback
import javax.security.auth.callback.UnsupportedCallbackException

class KerberosCallBackHandler(private val principal: String? = null, private val password: CharArray? = null) : CallbackHandler {
    @Throws(UnsupportedCallbackException::class)
    override fun handle(callbacks: Array<Callback>) {
        for (callback in callbacks) {
            // Stored credentials are read only when the principal or the password is null. A given
            // principal with a null password still uses that principal for the name.
            val credentials = if (principal == null || password == null) KerberosSettings.getInstance().credentials else null
            if (callback is NameCallback) {
                callback.name = principal ?: credentials?.userName
            } else if (callback is PasswordCallback) {
                callback.password = password ?: credentials?.password?.getChars()
            } else {
                // Any callback other than a name or password callback stops handling with this
                // exception.
                throw UnsupportedCallbackException(callback, "Unknown Callback")
            }
        }
    }
}
