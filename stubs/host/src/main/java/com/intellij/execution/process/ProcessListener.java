// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessListener {
  default void startNotified(ProcessEvent event) {
  }

  default void processTerminated(ProcessEvent event) {
  }

  default void onTextAvailable(ProcessEvent event, Key<?> outputType) {
  }
}
