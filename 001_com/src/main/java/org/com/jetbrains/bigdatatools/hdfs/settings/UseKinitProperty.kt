package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.reflect.KMutableProperty0
import org.jetbrains.hdfsplugin.hdfs.settings.model.HdfsKerberosType

/**
 * Bound property for the kinit/JAAS choice: true while the Kerberos type is a keytab or password login,
 * false for a JAAS config entry. Choosing kinit again moves a JAAS type back to keytab.
 */
internal fun UseKinitProperty(customizer: HdfsJavaSettingsCustomizer): KMutableProperty0<Boolean> =
  KinitChoice(customizer)::useKinit

private class KinitChoice(private val customizer: HdfsJavaSettingsCustomizer) {
  var useKinit: Boolean
    get() = customizer.kerberosTypeField.value != HdfsKerberosType.SUBJECT.id
    set(value) {
      if (value == useKinit) return
      customizer.kerberosTypeField.component.selectedItem = if (value) HdfsKerberosType.KEYTAB.id else HdfsKerberosType.SUBJECT.id
    }
}
