// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.packaging;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.projectRoots.Sdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** The packages of one interpreter, through its pip (python -m pip) and venv modules. */
public final class PyPackageManager {
  private static final Map<String, PyPackageManager> ourManagers = new ConcurrentHashMap<>();
  private final String home;
  private volatile List<PyPackage> packages;

  private PyPackageManager(String home) {
    this.home = home;
  }

  public static PyPackageManager getInstance(Sdk sdk) {
    return ourManagers.computeIfAbsent(sdk.getHomePath(), PyPackageManager::new);
  }

  /** The installed packages as last listed; null before the first listing. */
  public List<PyPackage> getPackages() {
    return packages;
  }

  /**
   * alwaysRefresh is ignored here: each call runs pip again, while the plug-in can reuse its
   * cached list when the flag is false.
   */
  public List<PyPackage> refreshAndGetPackages(boolean alwaysRefresh) throws ExecutionException {
    List<PyPackage> result = new ArrayList<>();
    for (String line : run(home, "-m", "pip", "list", "--format=freeze", "--disable-pip-version-check").split("\n")) {
      int at = line.indexOf("==");
      if (at > 0) result.add(new PyPackage(line.substring(0, at).trim(), line.substring(at + 2).trim()));
    }
    packages = result;
    return result;
  }

  /** Creates a virtual environment in the folder; its interpreter's path. */
  public String createVirtualEnv(String destinationDir, boolean useGlobalSite) throws ExecutionException {
    List<String> command = new ArrayList<>(List.of(home, "-m", "venv"));
    if (useGlobalSite) command.add("--system-site-packages");
    command.add(destinationDir);
    run(command.toArray(new String[0]));
    // Always bin/python here, unlike the plug-in, which finds the new interpreter, under Scripts
    // on Windows.
    return new File(destinationDir, "bin/python").getPath();
  }

  private static String run(String... command) throws ExecutionException {
    try {
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      if (!process.waitFor(5, TimeUnit.MINUTES) || process.exitValue() != 0) {
        throw new ExecutionException(String.join(" ", command) + " failed: " + output.trim());
      }
      return output;
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e.getMessage());
    }
  }
}
