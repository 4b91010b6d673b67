// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.dnd;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drag and drop inside one window: a drag that starts on a source's component and ends over a
 * target's component hands the source's bean to the target.
 */
public class DnDManager {
  private static final DnDManager INSTANCE = new DnDManager();
  private final Map<JComponent, List<DnDTarget>> targets = new WeakHashMap<>();

  public static DnDManager getInstance() {
    return INSTANCE;
  }

  public void registerTarget(DnDTarget target, JComponent component) {
    targets.computeIfAbsent(component, c -> new ArrayList<>()).add(target);
  }

  public void unregisterTarget(DnDTarget target, JComponent component) {
    List<DnDTarget> list = targets.get(component);
    if (list != null) list.remove(target);
  }

  public void registerSource(DnDSource source, JComponent component) {
    MouseAdapter adapter = new MouseAdapter() {
      private DnDDragStartBean bean;

      @Override
      public void mousePressed(MouseEvent e) {
        bean = null;
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        // Drags run on plain mouse listeners, always as MOVE and with no drag image, where the
        // platform uses AWT drag and drop.
        if (bean == null && source.canStartDragging(DnDAction.MOVE, e.getPoint())) {
          bean = source.startDragging(DnDAction.MOVE, e.getPoint());
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (bean == null) return;
        Object data = bean.getAttachedObject();
        bean = null;
        Point screen = e.getLocationOnScreen();
        Window window = SwingUtilities.getWindowAncestor(component);
        if (!drop(data, screen, window) && component instanceof JTree tree) dropTreePaths(tree, screen, window);
      }
    };
    component.addMouseListener(adapter);
    component.addMouseMotionListener(adapter);
  }

  /** Outside the registered targets, a tree's selected paths go to the transfer handler under the point, as a tree drag carries them. */
  private static void dropTreePaths(JTree tree, Point screen, Window window) {
    TreePath[] paths = tree.getSelectionPaths();
    if (window == null || paths == null) return;
    Point p = new Point(screen);
    SwingUtilities.convertPointFromScreen(p, window);
    Component c = SwingUtilities.getDeepestComponentAt(window, p.x, p.y);
    while (c != null && !(c instanceof JComponent jc && jc.getTransferHandler() != null)) c = c.getParent();
    if (c == null || c == tree) return;
    JComponent target = (JComponent)c;
    DataFlavor flavor;
    try {
      flavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + TreePath[].class.getName() + "\"");
    }
    catch (ClassNotFoundException e) {
      return;
    }
    Transferable t = new Transferable() {
      @Override public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{flavor}; }
      @Override public boolean isDataFlavorSupported(DataFlavor f) { return flavor.equals(f); }
      @Override public Object getTransferData(DataFlavor f) { return paths; }
    };
    TransferHandler handler = target.getTransferHandler();
    if (handler.canImport(target, t.getTransferDataFlavors())) handler.importData(target, t);
  }

  /** Hands data to the target under a screen point; true if it was dropped. */
  public boolean drop(Object data, Point screen, Component root) {
    for (Map.Entry<JComponent, List<DnDTarget>> entry : new ArrayList<>(targets.entrySet())) {
      JComponent c = entry.getKey();
      // Only targets in the source's own window are tried, while the platform's drags can end in
      // any window.
      if (!c.isShowing() || (root != null && SwingUtilities.getWindowAncestor(c) != root)) continue;
      Point p = new Point(screen);
      SwingUtilities.convertPointFromScreen(p, c);
      if (!c.contains(p)) continue;
      for (DnDTarget target : new ArrayList<>(entry.getValue())) {
        DnDEvent event = new DnDEvent(data, p);
        // Targets hear of the drag only once, at the release, not while the pointer moves over
        // them as in the platform; the first that accepts gets the drop.
        if (target.update(event) || event.isDropPossible()) {
          target.drop(event);
          return true;
        }
      }
    }
    return false;
  }
}
