// Stand-in for the IDE host (its browser engine, JCEF), written from this project's calls.
package org.cef.browser;

public interface CefFrame {
}
