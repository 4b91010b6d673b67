// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Routes the JVM's proxy authentication to the authenticators registered by id. */
public class CommonProxy {
  private static final CommonProxy INSTANCE = new CommonProxy();
  private final Map<String, NonStaticAuthenticator> myAuthenticators = new ConcurrentHashMap<>();
  private volatile boolean myInstalled;

  public static CommonProxy getInstance() {
    return INSTANCE;
  }

  public synchronized void ensureAuthenticator() {
    if (myInstalled) return;
    myInstalled = true;
    Authenticator.setDefault(new Authenticator() {
      @Override
      protected PasswordAuthentication getPasswordAuthentication() {
        for (NonStaticAuthenticator authenticator : myAuthenticators.values()) {
          synchronized (authenticator) {
            authenticator.setRequest(getRequestingHost(), getRequestingPort());
            PasswordAuthentication result = authenticator.getPasswordAuthentication();
            if (result != null) return result;
          }
        }
        return null;
      }
    });
  }

  public void setCustomAuth(String id, NonStaticAuthenticator authenticator) {
    myAuthenticators.put(id, authenticator);
  }

  public void removeCustomAuth(String id) {
    myAuthenticators.remove(id);
  }
}
