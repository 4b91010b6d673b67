// Stand-in for the IDE host (its browser engine, JCEF), written from this project's calls.
package org.cef.network;

public abstract class CefRequest {
  public abstract String getURL();
}
