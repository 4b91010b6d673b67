// Stand-in for the IDE host, written from this project's calls.
package com.intellij.webcore.packaging;

/** A package a repository offers. */
public class RepoPackage {
  private final String name;
  private final String latestVersion;

  public RepoPackage(String name, String latestVersion) {
    this.name = name;
    this.latestVersion = latestVersion;
  }

  public String getName() {
    return name;
  }

  public String getLatestVersion() {
    return latestVersion;
  }
}
