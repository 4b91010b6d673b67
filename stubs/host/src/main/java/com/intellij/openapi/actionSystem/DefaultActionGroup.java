// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> children = new CopyOnWriteArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(AnAction... actions) {
    addAll(actions);
  }

  public DefaultActionGroup(List<? extends AnAction> actions) {
    addAll(actions);
  }

  public DefaultActionGroup(String name, boolean popup) {
    super(name, popup);
  }

  public DefaultActionGroup(Supplier<String> name, boolean popup) {
    super(name, popup);
  }

  public DefaultActionGroup(String name, List<? extends AnAction> actions) {
    super(name, false);
    addAll(actions);
  }

  public DefaultActionGroup(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  /**
   * Adds the action even if it is already a child or is this group itself, while the platform's
   * class checks for both.
   */
  public final void add(AnAction action) {
    children.add(action);
  }

  public final void add(AnAction action, Constraints constraint) {
    if (constraint == null || constraint.anchor == Anchor.LAST) {
      children.add(action);
      return;
    }
    if (constraint.anchor == Anchor.FIRST) {
      children.add(0, action);
      return;
    }
    AnAction relative = constraint.relativeToActionId == null ? null : ActionManager.getInstance().getAction(constraint.relativeToActionId);
    int index = relative == null ? -1 : children.indexOf(relative);
    if (index < 0) children.add(action);
    else children.add(constraint.anchor == Anchor.BEFORE ? index : index + 1, action);
  }

  public final DefaultActionGroup addAction(AnAction action) {
    add(action);
    return this;
  }

  public final void addAll(AnAction... actions) {
    children.addAll(Arrays.asList(actions));
  }

  public final void addAll(List<? extends AnAction> actions) {
    children.addAll(actions);
  }

  public final void addAll(ActionGroup group) {
    children.addAll(Arrays.asList(group.getChildren(null)));
  }

  public final void addSeparator() {
    add(Separator.create());
  }

  public final void addSeparator(String separatorText) {
    add(Separator.create(separatorText));
  }

  public final void remove(AnAction action) {
    children.remove(action);
  }

  public final void removeAll() {
    children.clear();
  }

  public final int getChildrenCount() {
    return children.size();
  }

  public final AnAction[] getChildActionsOrStubs() {
    return children.toArray(new AnAction[0]);
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return new ArrayList<>(children).toArray(new AnAction[0]);
  }
}
