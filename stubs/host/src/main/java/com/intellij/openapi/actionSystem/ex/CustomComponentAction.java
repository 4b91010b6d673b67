// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;

public interface CustomComponentAction {
  Key<JComponent> COMPONENT_KEY = Key.create("customComponent");

  JComponent createCustomComponent(Presentation presentation, String place);

  default void updateCustomComponent(JComponent component, Presentation presentation) {
  }
}
