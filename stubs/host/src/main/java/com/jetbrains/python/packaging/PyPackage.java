// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.packaging;

import com.intellij.webcore.packaging.InstalledPackage;

public class PyPackage extends InstalledPackage {
  public PyPackage(String name, String version) {
    super(name, version);
  }
}
