/*
 * Gathers the cookies that the browser visits and releases a latch once every visited cookie has
 * been stored.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import org.cef.callback.CefCookieVisitor
import org.cef.misc.BoolRef
import org.cef.network.CefCookie

class OAuth2CefCookieVisitor : CefCookieVisitor {
  val cookies = ConcurrentLinkedQueue<CefCookie>()
  val semaphore = CountDownLatch(1)

  override fun visit(cookie: CefCookie?, count: Int, total: Int, delete: BoolRef?): Boolean {
    cookie?.let { cookies.add(it) }
    synchronized(this) {
      // For example, with total 3 the latch opens after the third cookie is added. A null cookie
      // is not added, so the count may never reach total.
      if (total == cookies.size) {
        semaphore.countDown()
      }
    }
    return true
  }
}
