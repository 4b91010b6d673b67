// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;

/**
 * Creates the module of a new project: createModule makes it in the model and sets it up, setupModule gives it its
 * root model (content entries) through setupRootModel.
 */
public abstract class ModuleBuilder extends AbstractModuleBuilder {
  private String contentEntryPath;
  private Sdk moduleJdk;

  public abstract ModuleType<?> getModuleType();

  public String getContentEntryPath() {
    return contentEntryPath;
  }

  public void setContentEntryPath(String contentEntryPath) {
    this.contentEntryPath = contentEntryPath;
  }

  public Sdk getModuleJdk() {
    return moduleJdk;
  }

  public void setModuleJdk(Sdk moduleJdk) {
    this.moduleJdk = moduleJdk;
  }

  public Module createModule(ModifiableModuleModel moduleModel) {
    Module module = moduleModel.newModule(getName(), getModuleType().getId());
    setupModule(module);
    return module;
  }

  public void setupModule(Module module) {
    if (module != null) {
      ModifiableRootModel model = new ModifiableRootModel(module);
      setupRootModel(model);
      model.commit();
    }
  }

  public void setupRootModel(ModifiableRootModel modifiableRootModel) {
  }
}
