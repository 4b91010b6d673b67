// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ssh.config.unified;

import com.intellij.remote.AuthType;

import java.util.UUID;

/** One SSH configuration of the IDE: where to connect and how to log in (the manager keeps the password in the PasswordSafe). */
public class SshConfig {
  private String id;
  private String host = "";
  private int port = 22;
  private String username = "";
  private AuthType authType = AuthType.PASSWORD;
  private String keyPath;
  private String password;

  public SshConfig(boolean generateId) {
    id = generateId ? UUID.randomUUID().toString() : "";
  }

  /** A configuration read back from the config folder, or a copy the SSH Configurations page edits. */
  SshConfig(String id) {
    this.id = id;
  }

  public String getId() { return id; }

  public String getHost() { return host; }

  public void setHost(String host) { this.host = host; }

  public int getPort() { return port; }

  public void setPort(int port) { this.port = port; }

  public String getUsername() { return username; }

  public void setUsername(String username) { this.username = username; }

  public AuthType getAuthType() { return authType; }

  public void setAuthType(AuthType authType) { this.authType = authType; }

  public String getKeyPath() { return keyPath; }

  public void setKeyPath(String keyPath) { this.keyPath = keyPath; }

  public String getPassword() { return password; }

  public void setPassword(String password) { this.password = password; }

  private com.intellij.remote.SshConnectionConfigPatch connectionConfigPatch;

  public com.intellij.remote.SshConnectionConfigPatch getConnectionConfigPatch() { return connectionConfigPatch; }

  public void setConnectionConfigPatch(com.intellij.remote.SshConnectionConfigPatch patch) { this.connectionConfigPatch = patch; }

  public com.intellij.remote.RemoteCredentials copyToCredentials() {
    return new com.intellij.ssh.ui.unified.SshUiData(this);
  }

  @Override
  public String toString() {
    return username + "@" + host + ":" + port;
  }
}
