// Stand-in for the IDE host (its browser engine, JCEF), written from this project's calls.
package com.intellij.ui.jcef;

import org.cef.callback.CefCookieVisitor;
import org.cef.network.CefCookieManager;

/** The cookies of a browser that loads nothing: none. */
public class JBCefCookieManager {
  private final CefCookieManager myCefCookieManager = new CefCookieManager() {
    @Override
    public boolean visitAllCookies(CefCookieVisitor visitor) {
      return false;
    }
  };

  public CefCookieManager getCefCookieManager() {
    return myCefCookieManager;
  }
}
