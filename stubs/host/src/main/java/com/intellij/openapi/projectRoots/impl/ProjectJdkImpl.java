// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkTypeId;

/** An SDK: a name, its kind and its home path. */
public class ProjectJdkImpl implements Sdk {
  /**
   * Name, type and home are fixed at construction in this stub, while the platform's class can
   * rename an SDK and move its home.
   */
  private final String name;
  private final SdkTypeId sdkType;
  private final String homePath;
  private volatile SdkAdditionalData additionalData;

  public ProjectJdkImpl(String name, SdkTypeId sdkType, String homePath) {
    this.name = name;
    this.sdkType = sdkType;
    this.homePath = homePath;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getHomePath() {
    return homePath;
  }

  @Override
  public SdkTypeId getSdkType() {
    return sdkType;
  }

  public SdkAdditionalData getSdkAdditionalData() {
    return additionalData;
  }

  public void setSdkAdditionalData(SdkAdditionalData data) {
    additionalData = data;
  }

  @Override
  public String toString() {
    return name;
  }
}
