// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.application;

public class ApplicationInfo {
  private static final ApplicationInfo ourInstance = new ApplicationInfo();

  public static ApplicationInfo getInstance() {
    return ourInstance;
  }

  public String getMajorVersion() {
    // The major version here is always "1", and the build is always "SH-1.0", unlike the IDE,
    // which reports its own.
    return "1";
  }

  public BuildNumber getBuild() {
    return new BuildNumber("SH-1.0");
  }

  public static class BuildNumber {
    private final String myText;

    public BuildNumber(String text) {
      myText = text;
    }

    public String asString() {
      return myText;
    }

    public String getProductCode() {
      return myText.substring(0, myText.indexOf('-'));
    }
  }
}
