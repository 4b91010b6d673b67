/*
 * Holds cookies for connection data that implements CookieAvailable, behind a hidden empty label.
 * The list starts as the cookies of initSettings, or empty when that is null, and callers may
 * replace it through cookies. apply merges into the connection only when isModified finds some
 * local cookie missing there.
 */
package com.jetbrains.bigdatatools.common.settings.fields

import com.jetbrains.bigdatatools.common.connection.oauth.CookieAvailable
import com.jetbrains.bigdatatools.common.settings.ModificationKey
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import javax.swing.JLabel
import org.apache.http.impl.cookie.BasicClientCookie

class CookieComponent<D>(key: ModificationKey,
                         initSettings: D) : WrappedComponent<D>(key) where D : ConnectionData, D : CookieAvailable {
  override val component: JLabel
    get() = JLabel("").also { it.isVisible = false }
  var cookies: List<BasicClientCookie> = initSettings.getCookie() ?: emptyList()

  override val value: Any
    get() = cookies

  override fun apply(conn: D) {
    if (isModified(conn)) {
      // Appends the missing local cookies to the connection's cookies instead of replacing them.
      // A null list counts as empty.
      val existing = conn.getCookie().orEmpty()
      conn.setCookie(existing + cookies.filterNot { it in existing })
    }
  }

  override fun isModified(conn: D): Boolean {
    val connValue = conn.getCookie().orEmpty()
    // Order and extra connection cookies are ignored: local [a] against connection [a, b] is
    // unmodified, while local [a, c] is modified.
    return connValue.containsAll(cookies).not()
  }
}
