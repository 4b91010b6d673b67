/*
 * Callback contract for code that reacts to changed Kerberos settings.
 */
package com.jetbrains.bigdatatools.settings.kerberos

interface KerberosSettingsListener {
  fun kerberosSettingsChanged()
}
