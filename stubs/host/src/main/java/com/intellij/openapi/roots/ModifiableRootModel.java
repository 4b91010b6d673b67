// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** The roots of a module being changed; commit gives the module its content roots. */
public class ModifiableRootModel {
  private final Module module;
  private final List<ContentEntry> entries = new ArrayList<>();

  public ModifiableRootModel(Module module) {
    this.module = module;
    for (VirtualFile root : module.getContentRoots()) entries.add(new ContentEntry(root));
  }

  public Module getModule() {
    return module;
  }

  public ContentEntry[] getContentEntries() {
    return entries.toArray(new ContentEntry[0]);
  }

  public ContentEntry addContentEntry(VirtualFile file) {
    ContentEntry entry = new ContentEntry(file);
    entries.add(entry);
    return entry;
  }

  public void commit() {
    module.getContentRoots().clear();
    for (ContentEntry entry : entries) module.getContentRoots().add(entry.getFile());
  }
}
