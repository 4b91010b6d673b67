// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;
import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
  protected DumbAwareAction() {
  }

  protected DumbAwareAction(Icon icon) {
    super(icon);
  }

  protected DumbAwareAction(String text) {
    super(text);
  }

  protected DumbAwareAction(Supplier<String> text) {
    super(text);
  }

  protected DumbAwareAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected DumbAwareAction(@org.jetbrains.annotations.NotNull Supplier<String> text, @org.jetbrains.annotations.NotNull Supplier<String> description, Icon icon) {
    super(text, description, icon);
  }

  public static DumbAwareAction create(Consumer<? super AnActionEvent> actionPerformed) {
    return create((String)null, actionPerformed);
  }

  public static DumbAwareAction create(String text, Consumer<? super AnActionEvent> actionPerformed) {
    return new DumbAwareAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        actionPerformed.accept(e);
      }
    };
  }

  public static DumbAwareAction create(String text, Icon icon, Consumer<? super AnActionEvent> actionPerformed) {
    return new DumbAwareAction(text, null, icon) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        actionPerformed.accept(e);
      }
    };
  }
}
