// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.proxy;

import java.net.PasswordAuthentication;

public abstract class NonStaticAuthenticator {
  private String myRequestingHost;
  private int myRequestingPort;

  public abstract PasswordAuthentication getPasswordAuthentication();

  protected String getRequestingHost() {
    return myRequestingHost;
  }

  protected int getRequestingPort() {
    return myRequestingPort;
  }

  void setRequest(String host, int port) {
    myRequestingHost = host;
    myRequestingPort = port;
  }
}
