// Stand-in for the IDE host, written from this project's calls.
package com.intellij.webcore.packaging;

public class InstalledPackage {
  private final String name;
  private final String version;

  public InstalledPackage(String name, String version) {
    this.name = name;
    this.version = version;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }
}
