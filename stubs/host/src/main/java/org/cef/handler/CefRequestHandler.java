// Stand-in for the IDE host (its browser engine, JCEF), written from this project's calls.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.misc.BoolRef;
import org.cef.network.CefRequest;

/** Told of each request a browser makes; returning null keeps the default handling. */
public interface CefRequestHandler {
  CefResourceRequestHandler getResourceRequestHandler(CefBrowser browser, CefFrame frame, CefRequest request, boolean isNavigation,
                                                      boolean isDownload, String requestInitiator, BoolRef disableDefaultHandling);
}
