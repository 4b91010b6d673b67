// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileTypes;

/** Takes a file type for its default extension, or for the ';'-separated extensions given. */
public interface FileTypeConsumer {
  void consume(FileType fileType);

  default void consume(FileType fileType, String extensions) {
    consume(fileType);
  }
}
