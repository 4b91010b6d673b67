// Stand-in for the IDE host, written from this project's calls.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.AbstractModuleBuilder;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.Icon;

/** A template that File > New Project lists; Finish runs the module builder it creates. */
public interface ProjectTemplate {
  String getName();

  String getDescription();

  Icon getIcon();

  AbstractModuleBuilder createModuleBuilder();

  ValidationInfo validateSettings();
}
