// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem.impl;

public class MenuItemPresentationFactory {
  public MenuItemPresentationFactory() {
  }

  public com.intellij.openapi.actionSystem.Presentation getPresentation(com.intellij.openapi.actionSystem.AnAction action) {
    return action.getTemplatePresentation().clone();
  }
}
