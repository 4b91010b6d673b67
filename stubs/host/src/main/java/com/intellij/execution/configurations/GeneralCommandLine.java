// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.configurations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A command with its parameters, started as a real local process. */
public class GeneralCommandLine {
  private final List<String> command;

  public GeneralCommandLine(List<String> command) {
    this.command = new ArrayList<>(command);
  }

  public Process createProcess() throws IOException {
    return new ProcessBuilder(command).start();
  }
}
