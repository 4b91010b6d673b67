// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.awt.RelativePoint;
import com.jetbrains.python.sdk.PythonSdkType;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.util.List;

/** A popup that adds an SDK of one of the host's SDK types (Python, Java): its home is asked for, then it goes to the model. */
public final class SdkPopupFactory {
  public static SdkPopupBuilder newBuilder() {
    return new SdkPopupBuilder();
  }

  public static final class SdkPopupBuilder {
    private Project project;
    private ProjectSdksModel model;
    private Condition<SdkTypeId> typeFilter = t -> true;

    public SdkPopupBuilder withProject(Project project) {
      this.project = project;
      return this;
    }

    public SdkPopupBuilder withProjectSdksModel(ProjectSdksModel model) {
      this.model = model;
      return this;
    }

    public SdkPopupBuilder withSdkTypeFilter(Condition<SdkTypeId> filter) {
      typeFilter = filter;
      return this;
    }

    /** The existing SDKs the popup offers; the host's popup offers none, only new SDKs. */
    public SdkPopupBuilder withSdkFilter(Condition<Sdk> filter) {
      // The filter is dropped here, and the popup lists no existing SDK; the IDE's SDK popup lists
      // the existing SDKs that this condition accepts.
      return this;
    }

    public SdkPopup buildPopup() {
      return new SdkPopup(this);
    }
  }

  public static final class SdkPopup {
    private final SdkPopupBuilder builder;

    private SdkPopup(SdkPopupBuilder builder) {
      this.builder = builder;
    }

    public void show(RelativePoint point) {
      JPopupMenu menu = new JPopupMenu();
      // Only these two types are offered here, while the IDE offers every registered SDK type that
      // passes the type filter.
      for (SdkTypeId type : List.of(PythonSdkType.getInstance(), JavaSdk.getInstance())) {
        if (!builder.typeFilter.value(type)) continue;
        JMenuItem item = new JMenuItem("Add " + type.getName() + "...");
        item.addActionListener(e -> add(type));
        menu.add(item);
      }
      menu.show(point.getComponent(), point.getPoint().x, point.getPoint().y);
    }

    private void add(SdkTypeId type) {
      String home = Messages.showInputDialog(builder.project, "Home path of the " + type.getName() + ":", "Add SDK", null, "", null);
      VirtualFile file = home == null ? null : LocalFileSystem.getInstance().refreshAndFindFileByPath(home);
      if (file == null) return;
      builder.model.addSdk(new ProjectJdkImpl(type.getName() + " (" + file.getPath() + ")", type, file.getPath()));
    }
  }
}
