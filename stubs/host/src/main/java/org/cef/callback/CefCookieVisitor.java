// Stand-in for the IDE host (its browser engine, JCEF), written from this project's calls.
package org.cef.callback;

import org.cef.misc.BoolRef;
import org.cef.network.CefCookie;

public interface CefCookieVisitor {
  boolean visit(CefCookie cookie, int count, int total, BoolRef delete);
}
