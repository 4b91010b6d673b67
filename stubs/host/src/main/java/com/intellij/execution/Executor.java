// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution;

/** How a run configuration is started; the host has one executor, Run. */
public interface Executor {
  String getId();

  String getActionName();
}
