// Stand-in for the IDE host, written from this project's calls.
package com.intellij.credentialStore;

public final class CredentialAttributes {
  private final String serviceName;
  private final String userName;

  public CredentialAttributes(String serviceName, String userName) {
    this.serviceName = serviceName;
    this.userName = userName;
  }

  public CredentialAttributes(String serviceName) {
    this(serviceName, null);
  }

  public String getServiceName() {
    return serviceName;
  }

  public String getUserName() {
    return userName;
  }
}
