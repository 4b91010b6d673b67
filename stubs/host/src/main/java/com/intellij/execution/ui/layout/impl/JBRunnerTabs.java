// Stand-in for the IDE host, written from this project's calls.
package com.intellij.execution.ui.layout.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.tabs.impl.JBTabsImpl;

public class JBRunnerTabs extends JBTabsImpl {
  public JBRunnerTabs(Project project, Disposable parent) {
    super(project, null, parent);
  }
}
