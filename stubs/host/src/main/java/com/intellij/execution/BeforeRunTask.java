// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution;

import com.intellij.openapi.util.Key;

/** A step run before a configuration starts, by the provider its id names. */
public abstract class BeforeRunTask<T extends BeforeRunTask<T>> {
  private final Key<T> providerId;
  private boolean enabled;

  protected BeforeRunTask(Key<T> providerId) {
    this.providerId = providerId;
  }

  public final Key<T> getProviderId() {
    return providerId;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
