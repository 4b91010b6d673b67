// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.components;

/** The host loads the state from the config folder after creating the service and saves getState() on exit. */
public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);

  default void noStateLoaded() {
  }

  default void initializeComponent() {
  }
}
