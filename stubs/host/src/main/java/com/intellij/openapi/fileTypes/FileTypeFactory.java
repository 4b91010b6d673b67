// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

/** Registered as com.intellij.fileTypeFactory: hands its file types to the registry. */
public abstract class FileTypeFactory {
  public abstract void createFileTypes(FileTypeConsumer consumer);
}
