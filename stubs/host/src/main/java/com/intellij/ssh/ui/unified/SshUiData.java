// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ssh.ui.unified;

import com.intellij.ssh.config.unified.SshConfig;

public class SshUiData {
  private final SshConfig config;

  public SshUiData(SshConfig config, boolean savePassword) {
    this.config = config;
  }

  public SshConfig getConfig() {
    return config;
  }
}
