// Stand-in for the host, written from this project's calls.
package com.intellij.remote;

/** How to log in to a remote host: the SSH configurations hand these to the SSH layer. */
public interface RemoteCredentials {
  String getHost();

  int getPort();

  String getUserName();

  AuthType getAuthType();

  String getPassword();

  String getPrivateKeyFile();
}
