// Stand-in for the IDE host (its browser engine, JCEF), written from this project's calls.
package com.intellij.ui.jcef;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefRequestHandler;

import java.util.ArrayList;
import java.util.List;

/** Keeps the request handlers added for a browser; the stand-in's browser makes no requests, so none is called. */
public class JBCefClient {
  private final List<CefRequestHandler> myRequestHandlers = new ArrayList<>();

  public JBCefClient addRequestHandler(CefRequestHandler handler, CefBrowser browser) {
    myRequestHandlers.add(handler);
    return this;
  }
}
