// Stand-in for the IDE host, written from this project's calls.
package com.intellij.remote;

import java.time.Duration;

/** Changes to how an SSH configuration connects; here only the timeout is kept. */
public final class SshConnectionConfigPatch {
  private final Duration serverAliveInterval;

  public SshConnectionConfigPatch(Object hostKeyVerifier, Duration serverAliveInterval, Object proxyParams) {
    this.serverAliveInterval = serverAliveInterval;
  }

  public Duration getServerAliveInterval() {
    return serverAliveInterval;
  }
}
