// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.stubhost.ActionUi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Actions by id, as plugin.xml registers them; toolbars and popup menus are real Swing built from groups. */
public class ActionManager {
  private final Map<String, AnAction> actions = new ConcurrentHashMap<>();
  private final Map<AnAction, String> ids = new ConcurrentHashMap<>();

  /** The platform's own actions that plugin.xml groups refer to by id. */
  public ActionManager() {
    registerAction("$Copy", new com.intellij.ide.actions.CopyAction());
    registerAction("$Paste", new com.intellij.ide.actions.PasteAction());
  }

  public static ActionManager getInstance() {
    return ApplicationManager.getApplication().getService(ActionManager.class);
  }

  public AnAction getAction(String id) {
    return actions.get(id);
  }

  public String getId(AnAction action) {
    return ids.get(action);
  }

  public void registerAction(String id, AnAction action) {
    AnAction old = actions.put(id, action);
    if (old != null) ids.remove(old);
    ids.put(action, id);
  }

  public void unregisterAction(String id) {
    AnAction old = actions.remove(id);
    if (old != null) ids.remove(old);
  }

  public List<String> getActionIdList(String idPrefix) {
    List<String> result = new ArrayList<>();
    for (String id : actions.keySet()) {
      if (id.startsWith(idPrefix)) result.add(id);
    }
    return result;
  }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    return ActionUi.INSTANCE.createToolbar(place, group, horizontal);
  }

  public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
    return ActionUi.INSTANCE.createPopupMenu(place, group);
  }
}
