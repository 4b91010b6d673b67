/*
 * Holds the keys that name the common connection settings fields, each labelled with a localized
 * text that is read once, when the object is first used. ConnectionConfigurable.getModifiedKeys
 * reports these keys, and ConnectionSettingsListener.onConnectionModified receives them, so a
 * listener can tell which settings changed.
 */
package com.jetbrains.bigdatatools.common.settings

import com.jetbrains.bigdatatools.common.util.MessagesBundle

object CommonSettingsKeys {
  val NAME_KEY = ModificationKey(MessagesBundle.message("settings.name"))
  val ROOT_PATH_KEY = ModificationKey(MessagesBundle.message("settings.root.path"))
  val URL_KEY = ModificationKey(MessagesBundle.message("settings.url"))
  val ENABLED_KEY = ModificationKey(MessagesBundle.message("settings.enabled"))
  val LOGIN_KEY = ModificationKey(MessagesBundle.message("settings.login"))
  val PASS_KEY = ModificationKey(MessagesBundle.message("settings.password"))
  val ANONYMOUS_KEY = ModificationKey(MessagesBundle.message("settings.anonymous"))
  val OPERATIONS_TIMEOUT = ModificationKey(MessagesBundle.message("settings.operations.timeout"))
  val ENABLE_BASIC_AUTH_KEY = ModificationKey(MessagesBundle.message("settings.basic.auth.enable"))
  /**
   * Uses the same label as LOGIN_KEY and PROXY_LOGIN_KEY, so the label alone does not tell these
   * login fields apart; each is its own ModificationKey instance.
   */
  val BASIC_AUTH_LOGIN_KEY = ModificationKey(MessagesBundle.message("settings.login"))
  /**
   * Shares its label with PASS_KEY and PROXY_PASSWORD_KEY, in the same way as the login keys.
   */
  val BASIC_AUTH_PASSWORD_KEY = ModificationKey(MessagesBundle.message("settings.password"))
  /**
   * Key for the proxy mode choice, which decides whether the proxy host is checked at all (see
   * withProxyHostValidator).
   */
  val PROXY_ENABLE_TYPE_KEY = ModificationKey(MessagesBundle.message("settings.proxy.label"))
  val PROXY_TYPE_KEY = ModificationKey(MessagesBundle.message("settings.proxy.type"))
  val PROXY_HOST_KEY = ModificationKey(MessagesBundle.message("settings.proxy.host"))
  val PROXY_PORT_KEY = ModificationKey(MessagesBundle.message("settings.proxy.port"))
  val ENABLE_PROXY_AUTH_KEY = ModificationKey(MessagesBundle.message("settings.proxy.auth.enable"))
  val PROXY_LOGIN_KEY = ModificationKey(MessagesBundle.message("settings.login"))
  val PROXY_PASSWORD_KEY = ModificationKey(MessagesBundle.message("settings.password"))
}
