/*
 * Helpers over the JAAS file named by BdtKerberosManager: a file check, a list of entry names
 * found from their headers, and appending a new Krb5LoginModule entry once the name is known to be
 * new.
 */
package com.jetbrains.bigdatatools.common.settings.kerberos

import java.io.File

object KerberosUtils {
  /**
   * Matches a line that starts with a name of letters, digits, '_', '.' or '-' followed by '{',
   * e.g. "Client {", and captures the name.
   */
  private val entryHeader = Regex("""(?m)^\s*([A-Za-z0-9_.\-]+)\s*\{""")

  fun isFileExists(path: String?): Boolean = !path.isNullOrBlank() && File(path.trim()).isFile

  fun parseJaasEntries(): List<String> {
    val path = BdtKerberosManager.getInstance().jaasPath
    if (!isFileExists(path)) return emptyList()
    return entryHeader.findAll(File(path.trim()).readText()).map { it.groupValues[1] }.toList()
  }

  /**
   * Appends a Krb5LoginModule entry to the JAAS file of BdtKerberosManager and returns the entry text.
   */
  fun insertJaasEntry(entryName: String, keytabPath: String, principal: String): String {
    val path = BdtKerberosManager.getInstance().jaasPath
    require(isFileExists(path)) { "JAAS file $path does not exist" }
    require(entryName.isNotBlank()) { "JAAS entry name is empty" }
    require(entryName !in parseJaasEntries()) { "JAAS entry $entryName already exists in $path" }
    val options = buildList {
      add("refreshKrb5Config=true")
      if (keytabPath.isNotBlank()) {
        add("useKeyTab=true")
        add("keyTab=\"${keytabPath.replace("\\", "/")}\"")
        add("storeKey=true")
      }
      else {
        add("useTicketCache=true")
      }
      if (principal.isNotBlank()) add("principal=\"$principal\"")
    }
    // With an empty keytab and principal, the options are just refreshKrb5Config=true and
    // useTicketCache=true, each on its own indented line, the last ending in ';' before the
    // closing "};".
    val entry = "$entryName {\n  com.sun.security.auth.module.Krb5LoginModule required\n  " + options.joinToString("\n  ") + ";\n};\n"
    val file = File(path.trim())
    val text = file.readText()
    // A newline goes first when the file is non-empty and does not end in one, so the header
    // starts its own line and parseJaasEntries can find it.
    file.appendText((if (text.isEmpty() || text.endsWith("\n")) "" else "\n") + entry)
    return entry
  }
}
