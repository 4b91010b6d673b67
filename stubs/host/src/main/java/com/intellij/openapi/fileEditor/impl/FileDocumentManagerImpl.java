// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/** One document a text file, holding its text with "\n" line ends; saving writes the text in the file's charset. */
public class FileDocumentManagerImpl extends FileDocumentManager {
  public static final Key<Boolean> NOT_RELOADABLE_DOCUMENT_KEY = Key.create("NOT_RELOADABLE_DOCUMENT_KEY");
  public static final FileDocumentManagerImpl INSTANCE = new FileDocumentManagerImpl();
  private final Map<VirtualFile, DocumentImpl> documents = new WeakHashMap<>();
  private final Map<VirtualFile, String> separators = new WeakHashMap<>();

  @Override
  public synchronized Document getDocument(VirtualFile file) {
    if (file == null || file.isDirectory() || file.getFileType().isBinary()) return null;
    DocumentImpl document = documents.get(file);
    if (document == null) {
      document = new DocumentImpl(load(file));
      documents.put(file, document);
    }
    return document;
  }

  private String load(VirtualFile file) {
    try {
      String text = new String(file.contentsToByteArray(), file.getCharset());
      separators.put(file, text.contains("\r\n") ? "\r\n" : text.contains("\r") ? "\r" : "\n");
      return text.replace("\r\n", "\n").replace('\r', '\n');
    }
    catch (IOException e) {
      return "";
    }
  }

  @Override
  public synchronized VirtualFile getFile(Document document) {
    for (Map.Entry<VirtualFile, DocumentImpl> entry : documents.entrySet()) {
      if (entry.getValue() == document) return entry.getKey();
    }
    return null;
  }

  @Override
  public void saveDocument(Document document) {
    // Writes even an unchanged document, unlike the platform, which saves only modified ones.
    VirtualFile file = getFile(document);
    if (file == null) return;
    try {
      String text = document.getText().replace("\n", getLineSeparator(file, null));
      file.setBinaryContent(text.getBytes(file.getCharset()));
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot save " + file.getPath(), e);
    }
  }

  @Override
  public void saveAllDocuments() {
    // Saves each loaded document, changed or not; the platform saves only unsaved ones.
    for (Document document : documents.values().toArray(new Document[0])) saveDocument(document);
  }

  /** Reads the file again in its current charset and replaces the whole text of its document. */
  @Override
  public void reloadFromDisk(Document document) {
    VirtualFile file = getFile(document);
    if (file != null) document.setText(load(file));
  }

  @Override
  public synchronized String getLineSeparator(VirtualFile file, Project project) {
    String separator = file == null ? null : separators.get(file);
    // A file not yet loaded gives "\n" here; the platform falls back to the code style's
    // separator.
    return separator == null ? "\n" : separator;
  }
}
