// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.sdk;

import com.intellij.openapi.projectRoots.SdkType;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

/** Python interpreters as SDKs: their home is the interpreter executable. */
public final class PythonSdkType extends SdkType {
  private static final PythonSdkType ourInstance = new PythonSdkType();
  private static final Pattern EXECUTABLE = Pattern.compile("python(\\d(\\.\\d+)?)?");

  private PythonSdkType() {
    super("Python SDK");
  }

  public static PythonSdkType getInstance() {
    return ourInstance;
  }

  /** The Python executables on the PATH (python, python3, python3.11, ...), in PATH order. */
  public Collection<String> suggestHomePaths() {
    Collection<String> result = new LinkedHashSet<>();
    String path = System.getenv("PATH");
    if (path == null) return result;
    for (String dir : path.split(File.pathSeparator)) {
      File[] files = new File(dir).listFiles((d, name) -> EXECUTABLE.matcher(name).matches());
      if (files == null) continue;
      for (File file : files) if (file.canExecute()) result.add(file.getAbsolutePath());
    }
    return result;
  }

  public boolean isValidSdkHome(String path) {
    File file = new File(path);
    return file.isFile() && file.canExecute() && EXECUTABLE.matcher(file.getName()).matches();
  }
}
