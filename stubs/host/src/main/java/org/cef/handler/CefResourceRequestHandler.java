// Stand-in for the IDE host (its browser engine, JCEF), written from this project's calls.
package org.cef.handler;

public interface CefResourceRequestHandler {
}
