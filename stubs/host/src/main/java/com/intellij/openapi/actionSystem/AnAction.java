// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.DumbAware;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.function.Supplier;

public abstract class AnAction {
  private final Presentation templatePresentation = new Presentation();
  private ShortcutSet shortcutSet = CustomShortcutSet.EMPTY;

  protected AnAction() {
  }

  protected AnAction(Icon icon) {
    this((String)null, null, icon);
  }

  protected AnAction(String text) {
    this(text, null, null);
  }

  protected AnAction(Supplier<String> text) {
    // The supplier is read once here, so the text never follows later changes; the platform keeps
    // the supplier.
    this(text.get(), null, null);
  }

  protected AnAction(String text, String description, Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  protected AnAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    this(text == null ? null : text.get(), description == null ? null : description.get(), icon);
  }

  public final Presentation getTemplatePresentation() {
    return templatePresentation;
  }

  public final String getTemplateText() {
    return templatePresentation.getText();
  }

  public abstract void actionPerformed(AnActionEvent e);

  public boolean startInTransaction() {
    return false;
  }

  public static com.intellij.openapi.project.Project getEventProject(AnActionEvent e) {
    return e == null ? null : e.getProject();
  }

  public void update(AnActionEvent e) {
  }

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  public boolean isDumbAware() {
    return this instanceof DumbAware;
  }

  public boolean displayTextInToolbar() {
    return false;
  }

  public ShortcutSet getShortcutSet() {
    return shortcutSet;
  }

  public final void setShortcutSet(ShortcutSet shortcutSet) {
    this.shortcutSet = shortcutSet;
  }

  public final void copyFrom(AnAction source) {
    templatePresentation.copyFrom(source.templatePresentation);
    shortcutSet = source.shortcutSet;
  }

  /** Binds the shortcuts to the component: pressing one runs this action with the component's data context. */
  public final void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) {
    this.shortcutSet = shortcutSet;
    if (component != null) com.intellij.stubhost.ActionUi.INSTANCE.bindShortcuts(this, shortcutSet, component);
  }

  public final void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component,
                                              com.intellij.openapi.Disposable parentDisposable) {
    registerCustomShortcutSet(shortcutSet, component);
    if (component != null && parentDisposable != null) {
      com.intellij.openapi.util.Disposer.register(parentDisposable, () -> unregisterCustomShortcutSet(component));
    }
  }

  /**
   * parentDisposable is ignored here, so disposing it leaves the shortcuts bound, unlike the
   * three-argument form and the platform.
   */
  public final void registerCustomShortcutSet(JComponent component, com.intellij.openapi.Disposable parentDisposable) {
    registerCustomShortcutSet(shortcutSet, component);
  }

  public final void unregisterCustomShortcutSet(JComponent component) {
    if (component != null) com.intellij.stubhost.ActionUi.INSTANCE.unbindShortcuts(this, component);
  }

  @Override
  public String toString() {
    return String.valueOf(templatePresentation.getText());
  }
}
