// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A command, its working folder and extra environment, started as a real local process. */
public class GeneralCommandLine {
  private final List<String> command;
  private File workDirectory;
  private final Map<String, String> environment = new LinkedHashMap<>();

  public GeneralCommandLine(List<String> command) {
    this.command = new ArrayList<>(command);
  }

  public GeneralCommandLine(String... command) {
    this(Arrays.asList(command));
  }

  public File getWorkDirectory() {
    return workDirectory;
  }

  public void setWorkDirectory(File workDirectory) {
    this.workDirectory = workDirectory;
  }

  public Map<String, String> getEnvironment() {
    return environment;
  }

  public GeneralCommandLine withEnvironment(Map<String, String> environment) {
    this.environment.putAll(environment);
    return this;
  }

  /** The command and its parameters; exePath, when given, replaces the command. */
  public List<String> getCommandLineList(String exePath) {
    List<String> result = new ArrayList<>(command);
    if (exePath != null && !result.isEmpty()) result.set(0, exePath);
    return result;
  }

  public String getCommandLineString() {
    return ParametersListUtil.join(command);
  }

  public Process createProcess() throws ExecutionException {
    // No check that the working folder exists here. The IDE's GeneralCommandLine throws an
    // ExecutionException for a missing one before it starts; here ProcessBuilder's IOException
    // surfaces below.
    ProcessBuilder builder = new ProcessBuilder(command).directory(workDirectory);
    builder.environment().putAll(environment);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot run program \"" + (command.isEmpty() ? "" : command.get(0)) + "\": " + e.getMessage(), e);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
