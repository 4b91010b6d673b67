// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.net.ssl;

import javax.net.ssl.SSLContext;
import java.security.NoSuchAlgorithmException;

public class CertificateManager {
  private static final CertificateManager INSTANCE = new CertificateManager();

  public static CertificateManager getInstance() {
    return INSTANCE;
  }

  /**
   * This gives the JVM's default context; the IDE's context also trusts certificates that the user
   * has accepted.
   */
  public SSLContext getSslContext() {
    try {
      return SSLContext.getDefault();
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
