// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.CustomStatusBarWidget;
import kotlinx.coroutines.CoroutineScope;

import javax.swing.JLabel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** The status bar widget showing the charset of the selected file; a click offers other charsets. */
public class EncodingPanel implements CustomStatusBarWidget {
  protected StatusBar myStatusBar;
  private final Project project;
  private final JLabel label = new JLabel();
  private final javax.swing.Timer timer = new javax.swing.Timer(500, e -> update());

  public EncodingPanel(Project project, CoroutineScope scope) {
    this.project = project;
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        showPopup();
      }
    });
  }

  public Project getProject() {
    return project;
  }

  @Override
  public String ID() {
    return "Encoding";
  }

  @Override
  public void install(StatusBar statusBar) {
    myStatusBar = statusBar;
    update();
    timer.start();
  }

  @Override
  public void dispose() {
    timer.stop();
  }

  @Override
  public JLabel getComponent() {
    return label;
  }

  /** Shows the widget's popup under it, as a click does, and returns the popup (null when there is nothing to offer). */
  public ListPopup showPopup() {
    ListPopup popup = createPopup(getContext());
    if (popup != null && label.isShowing()) popup.showUnderneathOf(label);
    return popup;
  }

  /** The context a popup of the widget works in: the project, the selected editor and its file. */
  public DataContext getContext() {
    VirtualFile file = getSelectedFile();
    return dataId -> CommonDataKeys.PROJECT.is(dataId) ? project
                     : CommonDataKeys.VIRTUAL_FILE.is(dataId) ? file
                     : PlatformDataKeys.FILE_EDITOR.is(dataId) ? StatusBarUtil.getCurrentFileEditor(myStatusBar) : null;
  }

  protected VirtualFile getSelectedFile() {
    return null;
  }

  protected void updateForFile(VirtualFile file) {
    update();
  }

  protected ListPopup createPopup(DataContext context) {
    return null;
  }

  public void update() {
    VirtualFile file = getSelectedFile();
    label.setVisible(file != null);
    label.setText(file == null ? "" : file.getCharset().displayName());
  }
}
