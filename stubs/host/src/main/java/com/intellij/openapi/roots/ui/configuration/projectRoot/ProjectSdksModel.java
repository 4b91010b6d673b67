// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.roots.ui.configuration.projectRoot;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

/** The SDKs known to the host: the one JDK it runs on. */
public class ProjectSdksModel {
  private Sdk[] sdks = new Sdk[0];

  public void reset(Project project) {
    String home = System.getProperty("java.home");
    sdks = new Sdk[]{new Sdk() {
      @Override
      public String getName() {
        return System.getProperty("java.specification.version");
      }

      @Override
      public String getHomePath() {
        return home;
      }

      @Override
      public String toString() {
        return getName() + " (" + home + ")";
      }
    }};
  }

  public Sdk[] getSdks() {
    return sdks;
  }
}
