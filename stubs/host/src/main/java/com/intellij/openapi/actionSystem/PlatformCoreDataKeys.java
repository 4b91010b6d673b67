// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.fileEditor.FileEditor;

public class PlatformCoreDataKeys extends CommonDataKeys {
  public static final DataKey<FileEditor> FILE_EDITOR = PlatformDataKeys.FILE_EDITOR;
  /** Data that may be slow to get, asked for off the event thread. */
  public static final DataKey<DataProvider> BGT_DATA_PROVIDER = DataKey.create("bgtDataProvider");
}
