/*
 * Turns one entry's text into an in-memory JAAS Configuration. The text is tokenized once, at
 * construction, into a login module name, a control flag and key=value options. Fewer than two
 * tokens or an unknown flag throws at that point.
 */
package com.jetbrains.bigdatatools.common.settings.kerberos

import javax.security.auth.login.AppConfigurationEntry
import javax.security.auth.login.Configuration

/**
 * A JAAS configuration of one entry, given as its body: "module flag key=value ...;". Every name gets that entry.
 */
class BdtJaasConfig(entryText: String) : Configuration() {
  private val entry: AppConfigurationEntry = parse(entryText)

  override fun getAppConfigurationEntry(name: String?): Array<AppConfigurationEntry> = arrayOf(entry)

  private fun parse(text: String): AppConfigurationEntry {
    // A token is either key="quoted value", whose quotes may hold spaces, or any run without
    // spaces or semicolons; e.g. M required a="x y"; gives M, required and a="x y".
    val tokens = Regex("""[^\s=;"]+="[^"]*"|[^\s;]+""").findAll(text).map { it.value }.toList()
    require(tokens.size >= 2) { "JAAS entry must name a login module and a flag: $text" }
    val flag = when (tokens[1].lowercase()) {
      "required" -> AppConfigurationEntry.LoginModuleControlFlag.REQUIRED
      "requisite" -> AppConfigurationEntry.LoginModuleControlFlag.REQUISITE
      "sufficient" -> AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT
      "optional" -> AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL
      else -> throw IllegalArgumentException("Unknown JAAS control flag ${tokens[1]}")
    }
    // Tokens after the flag without '=' are ignored; a repeated key keeps its last value, and only
    // the outer quotes are removed.
    val options = tokens.drop(2).filter { it.contains('=') }.associate {
      it.substringBefore('=') to it.substringAfter('=').removeSurrounding("\"")
    }
    return AppConfigurationEntry(tokens[0], flag, options)
  }
}
