// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem.impl;

public class MenuItemPresentationFactory {
  public MenuItemPresentationFactory() {
  }
}
