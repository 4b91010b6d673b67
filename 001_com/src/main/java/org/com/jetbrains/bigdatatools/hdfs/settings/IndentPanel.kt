/*
 * Builds the indented block of Kerberos inputs, with the principal, keytab and password rows
 * followed by the JAAS rows, and stores the handles of the last three parts on the customizer.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Panel

internal class IndentPanel(private val customizer: HdfsJavaSettingsCustomizer) : (Panel) -> Unit {
  override fun invoke(p: Panel) {
    // Shared width group so the principal, keytab and password labels line up
    val principalKeytabPasswordGroup = "pkpg"
    p.row(init = KerberosPrincipalRow(customizer, principalKeytabPasswordGroup))
    customizer.keytabGroup = p.row(init = KeytabRow(customizer, principalKeytabPasswordGroup))
    customizer.passwordGroup = p.row(init = PasswordRow(customizer, principalKeytabPasswordGroup))
    // rowsRange groups the several JAAS rows under one handle.
    customizer.jaasGroup = p.rowsRange(JaasPanel(customizer))
  }

}
