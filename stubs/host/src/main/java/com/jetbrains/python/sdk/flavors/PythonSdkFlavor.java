// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.sdk.flavors;

import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** How to ask an interpreter about itself (the stand-in knows one kind: CPython run as "home --version"). */
public final class PythonSdkFlavor {
  private static final PythonSdkFlavor ourInstance = new PythonSdkFlavor();

  public static PythonSdkFlavor getFlavor(String sdkPath) {
    return sdkPath != null && PythonSdkType.getInstance().isValidSdkHome(sdkPath) ? ourInstance : null;
  }

  /** What "home --version" prints, e.g. "Python 3.11.7"; null when it does not run or says nothing like that. */
  public String getVersionString(String sdkHome) {
    try {
      Process process = new ProcessBuilder(sdkHome, "--version").redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
      if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0) return null;
      return output.startsWith("Python ") ? output : null;
    }
    catch (IOException e) {
      return null;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }

  public LanguageLevel getLanguageLevelFromVersionString(String version) {
    return version.startsWith("Python 2") ? LanguageLevel.PYTHON27 : LanguageLevel.PYTHON3;
  }
}
