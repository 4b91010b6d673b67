// Stand-in for the IDE host (its browser engine, JCEF), written from this project's calls.
package org.cef.browser;

/** A browser of the engine; the stand-in's renders nothing. */
public interface CefBrowser {
  String getURL();
}
