/*
 * Enumerates the Kerberos authentication kinds, pairing each stable id string with a localized
 * title from the message bundle.
 */
package org.jetbrains.hdfsplugin.hdfs.settings.model

import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

enum class HdfsKerberosType(val id: String, val title: String) {
  KEYTAB("KEYTAB", HdfsMessagesBundle.message("kerberos.type.keytab")),
  PASSWORD("PASSWORD", HdfsMessagesBundle.message("kerberos.type.credentials")),
  SUBJECT("SUBJECT", HdfsMessagesBundle.message("kerberos.type.subject")),
}
