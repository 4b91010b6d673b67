// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.util.projectWizard;

/** What a project template hands to the New Project wizard. */
public abstract class AbstractModuleBuilder {
  private String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** Adds the builder's own fields to the wizard's settings step; the step it returns (if any) follows. */
  public ModuleWizardStep modifySettingsStep(SettingsStep settingsStep) {
    return null;
  }
}
