// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.roots.ui.configuration.projectRoot;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDKs known to the host: the one JDK it runs on, and the SDKs added to the model, which tells its listeners. */
public class ProjectSdksModel implements SdkModel {
  private Sdk[] sdks = new Sdk[0];
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();

  @Override
  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  public void addSdk(Sdk sdk) {
    Sdk[] more = java.util.Arrays.copyOf(sdks, sdks.length + 1);
    more[sdks.length] = sdk;
    sdks = more;
    for (Listener listener : listeners) listener.sdkAdded(sdk);
  }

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
