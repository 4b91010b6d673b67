// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

public class LangDataKeys extends PlatformDataKeys {
  public static final DataKey<Boolean> NO_NEW_ACTION = DataKey.create("IDEview.no.create.element.action");
}
