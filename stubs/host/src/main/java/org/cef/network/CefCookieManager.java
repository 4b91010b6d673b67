// Stand-in for the IDE host (its browser engine, JCEF), written from this project's calls.
package org.cef.network;

import org.cef.callback.CefCookieVisitor;

/** The browser's cookie store; the stand-in's browser loads nothing, so it holds no cookies. */
public abstract class CefCookieManager {
  /** Visits every cookie; returns false when there is none to visit (the visitor is then not called). */
  public abstract boolean visitAllCookies(CefCookieVisitor visitor);
}
