// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

public interface FileEditorManagerListener {
  Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER = new Topic<>("file editor events", FileEditorManagerListener.class);

  default void fileOpened(FileEditorManager source, VirtualFile file) {
  }

  default void fileClosed(FileEditorManager source, VirtualFile file) {
  }

  interface Before {
    Topic<Before> FILE_EDITOR_MANAGER = new Topic<>("file editor before events", Before.class);

    default void beforeFileOpened(FileEditorManager source, VirtualFile file) {
    }

    default void beforeFileClosed(FileEditorManager source, VirtualFile file) {
    }
  }
}
