/*
 * Copies Kerberos settings into JVM system and security properties. initialize does this once, and
 * subscribeOnSettingsChange registers a listener that runs initialize again after every settings
 * change. Both return without acting in unit test mode.
 */
package com.jetbrains.bigdatatools.settings.kerberos

import com.intellij.openapi.application.ApplicationManager
import java.security.Security

object KerberosClientHelper {
    private var settingsListener: KerberosSettingsListener? = null

    fun subscribeOnSettingsChange() {
        if (ApplicationManager.getApplication().isUnitTestMode) return
        // Prevents a second listener from being registered when this is called more than once.
        if (settingsListener != null) return

        settingsListener = object : KerberosSettingsListener {
            override fun kerberosSettingsChanged() {
                initialize()
            }
        }
        KerberosSettings.getInstance().addListener(settingsListener!!)
    }

    fun unsubscribeFromSettingsChange() {
        // Does nothing when no listener is subscribed.
        settingsListener ?: return
        KerberosSettings.getInstance().removeListener(settingsListener!!)
        settingsListener = null
    }

    fun initialize() {
        if (ApplicationManager.getApplication().isUnitTestMode) return
        val settings = KerberosSettings.getInstance()
        // When Kerberos is disabled, properties set by an earlier call are left as they are.
        if (!settings.enabled) return

        System.setProperty("java.security.krb5.conf", settings.krb5Config)
        System.setProperty("java.security.auth.login.config", settings.loginConfig)
        System.setProperty("javax.security.auth.useSubjectCredsOnly", settings.useSubjectCredsOnly.toString())
        System.setProperty("sun.security.krb5.debug", settings.krb5Debug.toString())
        System.setProperty("sun.security.jgss.debug", settings.jgssDebug.toString())
        // The handler is named by class name, so JAAS creates it with no arguments and it then
        // falls back to the stored credentials.
        Security.setProperty(
            "auth.login.defaultCallbackHandler",
            "com.jetbrains.bigdatatools.settings.kerberos.KerberosCallBackHandler"
        )
    }

}
