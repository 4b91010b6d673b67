// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.Condition;
import com.intellij.util.Consumer;

/** The SDKs of the model that pass the filters (every host SDK is a Java one); the first is selected. */
public class JdkComboBox extends ComboBox<Sdk> {
  public JdkComboBox(Project project, ProjectSdksModel model, Condition<? super SdkTypeId> sdkTypeFilter,
                     Condition<? super Sdk> sdkFilter, Condition<? super SdkTypeId> suggestedSdkFilter,
                     Consumer<? super Sdk> onNewSdkAdded) {
    for (Sdk sdk : model.getSdks()) {
      if ((sdkTypeFilter == null || sdkTypeFilter.value(JavaSdk.getInstance())) && (sdkFilter == null || sdkFilter.value(sdk))) {
        addItem(sdk);
      }
    }
  }

  public Sdk getSelectedJdk() {
    return (Sdk)getSelectedItem();
  }
}
