// Stand-in for the IDE host, written from this project's calls.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.WizardContext;

import javax.swing.Icon;

/** Registered as com.intellij.projectTemplatesFactory: its groups and their templates fill File > New Project. */
public abstract class ProjectTemplatesFactory {
  public abstract String[] getGroups();

  public Icon getGroupIcon(String group) {
    return null;
  }

  public abstract ProjectTemplate[] createTemplates(String group, WizardContext context);
}
