// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Returns a static instance rather than the platform's application service.
 */
public abstract class FileDocumentManager {
  public static FileDocumentManager getInstance() {
    return FileDocumentManagerImpl.INSTANCE;
  }

  public abstract Document getDocument(VirtualFile file);

  public abstract VirtualFile getFile(Document document);

  public abstract void saveDocument(Document document);

  public abstract void saveAllDocuments();

  public abstract void reloadFromDisk(Document document);

  public abstract String getLineSeparator(VirtualFile file, Project project);
}
