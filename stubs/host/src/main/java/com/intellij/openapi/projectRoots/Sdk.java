// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  String getHomePath();

  default SdkTypeId getSdkType() {
    return null;
  }
}
