// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ssh.ui.unified;

import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.config.unified.SshConfig;

public class SshUiData implements RemoteCredentials {
  private final SshConfig config;

  public SshUiData(SshConfig config, boolean savePassword) {
    this.config = config;
  }

  public SshUiData(SshConfig config) {
    this(config, true);
  }

  public SshConfig getConfig() {
    return config;
  }

  @Override public String getHost() { return config.getHost(); }

  @Override public int getPort() { return config.getPort(); }

  @Override public String getUserName() { return config.getUsername(); }

  @Override public AuthType getAuthType() { return config.getAuthType(); }

  @Override public String getPassword() { return config.getPassword(); }

  @Override public String getPrivateKeyFile() { return config.getKeyPath(); }

  @Override
  public String toString() {
    return config.toString();
  }
}
