// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.vfs.VirtualFile;

public final class SdkConfigurationUtil {
  private SdkConfigurationUtil() {
  }

  /** An SDK of the type at the home folder (or executable), named as suggested or after the home; not yet in the SDK table. */
  public static Sdk setupSdk(Sdk[] allSdks, VirtualFile homeDir, SdkType sdkType, boolean silent,
                             SdkAdditionalData additionalData, String customSdkSuggestedName) {
    String name = customSdkSuggestedName != null ? customSdkSuggestedName : sdkType.getName() + " (" + homeDir.getPath() + ")";
    ProjectJdkImpl sdk = new ProjectJdkImpl(name, sdkType, homeDir.getPath());
    sdk.setSdkAdditionalData(additionalData);
    return sdk;
  }
}
