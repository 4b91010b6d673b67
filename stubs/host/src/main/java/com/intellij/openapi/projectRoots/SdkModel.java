// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.projectRoots;

/** SDKs being configured; listeners hear of the ones added. */
public interface SdkModel {
  void addListener(Listener listener);

  void removeListener(Listener listener);

  interface Listener {
    default void sdkAdded(Sdk sdk) {
    }
  }
}
