// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent) {
    return new ComponentPopupBuilder(content, preferableFocusComponent);
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, com.intellij.openapi.ui.MessageType messageType,
                                                    javax.swing.event.HyperlinkListener listener) {
    java.awt.Color fill = messageType == com.intellij.openapi.ui.MessageType.ERROR ? new java.awt.Color(0xF7D7D7)
                          : messageType == com.intellij.openapi.ui.MessageType.WARNING ? new java.awt.Color(0xF9EFC4)
                          : new java.awt.Color(0xE4F0DA);
    // The hyperlink listener is never attached, so links in this balloon do nothing. The real
    // factory passes clicks on links to the listener.
    return new BalloonBuilder(htmlContent, fill);
  }

  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  /** A popup of the group's children as updated in the data context; choosing one performs it. */
  public ListPopup createActionGroupPopup(String title, com.intellij.openapi.actionSystem.ActionGroup group,
                                          com.intellij.openapi.actionSystem.DataContext dataContext, ActionSelectionAid aid,
                                          boolean showDisabledActions) {
    com.intellij.openapi.actionSystem.ActionManager manager = com.intellij.openapi.actionSystem.ActionManager.getInstance();
    java.util.function.Function<com.intellij.openapi.actionSystem.AnAction, com.intellij.openapi.actionSystem.AnActionEvent> event =
      a -> new com.intellij.openapi.actionSystem.AnActionEvent(null, dataContext, "popup", a.getTemplatePresentation().clone(), manager, 0);
    java.util.List<com.intellij.openapi.actionSystem.AnActionEvent> shown = new java.util.ArrayList<>();
    java.util.Map<com.intellij.openapi.actionSystem.AnActionEvent, com.intellij.openapi.actionSystem.AnAction> actions = new java.util.HashMap<>();
    for (com.intellij.openapi.actionSystem.AnAction child : group.getChildren(event.apply(group))) {
      // Separators are dropped and the selection aid is ignored, so this popup shows no separator
      // lines, numbers or mnemonics, unlike the real action group popup.
      if (child instanceof com.intellij.openapi.actionSystem.Separator) continue;
      com.intellij.openapi.actionSystem.AnActionEvent e = event.apply(child);
      child.update(e);
      if (!e.getPresentation().isVisible() || !showDisabledActions && !e.getPresentation().isEnabled()) continue;
      shown.add(e);
      actions.put(e, child);
    }
    return new ListPopup(new ListPopupStep<com.intellij.openapi.actionSystem.AnActionEvent>() {
      @Override
      public java.util.List<com.intellij.openapi.actionSystem.AnActionEvent> getValues() {
        return shown;
      }

      @Override
      public String getTextFor(com.intellij.openapi.actionSystem.AnActionEvent value) {
        return value.getPresentation().getText();
      }

      @Override
      public javax.swing.Icon getIconFor(com.intellij.openapi.actionSystem.AnActionEvent value) {
        return value.getPresentation().getIcon();
      }

      @Override
      public ListSeparator getSeparatorAbove(com.intellij.openapi.actionSystem.AnActionEvent value) {
        return null;
      }

      @Override
      public String getTitle() {
        return title;
      }

      @Override
      public PopupStep<?> onChosen(com.intellij.openapi.actionSystem.AnActionEvent value, boolean finalChoice) {
        actions.get(value).actionPerformed(value);
        return FINAL_CHOICE;
      }

      @Override
      public Runnable getFinalRunnable() {
        return null;
      }
    });
  }

  public <T> ListPopup createListPopup(ListPopupStep<T> step) {
    return new ListPopup(step);
  }
}
