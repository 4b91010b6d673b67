// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.projectRoots;

public class JavaSdk implements SdkTypeId {
  private static final JavaSdk INSTANCE = new JavaSdk();

  public static JavaSdk getInstance() {
    return INSTANCE;
  }

  @Override
  public String getName() {
    return "JavaSDK";
  }
}
