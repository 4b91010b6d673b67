// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Builds and shows a modal JDialog; it is disposed (with what is registered under it) when the dialog closes. */
public class DialogBuilder implements Disposable {
  private final List<Action> myActions = new ArrayList<>();
  private boolean myCloseButton;
  private JComponent myCenterPanel;
  private String myTitle = "";
  private JDialog myDialog;
  private boolean myOkAction;
  private boolean myCancelAction;
  private boolean myOkEnabled = true;
  private JButton myOkButton;
  private JComponent myNorthPanel;
  private JComponent myPreferredFocus;
  private int myExitCode = DialogWrapper.CANCEL_EXIT_CODE;
  private String myDimensionKey;
  private Runnable myOkOperation;
  private Runnable myCancelOperation;
  private String myOkText = "OK";
  /**
   * Bounds kept under a dimension key last only while this process runs, unlike the IDE, which
   * saves them across restarts.
   */
  private static final Map<String, Rectangle> ourBounds = new ConcurrentHashMap<>();
  private final DialogWrapper myWrapper = new DialogWrapper(null, false) {
    @Override
    protected JComponent createCenterPanel() {
      return myCenterPanel;
    }

    @Override
    public void close(int exitCode) {
      myExitCode = exitCode;
      DialogBuilder.this.close();
    }
  };

  public DialogBuilder() {
  }

  /**
   * The project is ignored here; the IDE uses it to pick the dialog's parent, while this stub
   * parents the dialog to the active window.
   */
  public DialogBuilder(com.intellij.openapi.project.Project project) {
  }

  public CustomizableAction addOkAction() {
    myOkAction = true;
    return getOkAction();
  }

  public void setOkActionEnabled(boolean enabled) {
    okActionEnabled(enabled);
  }

  public void okActionEnabled(boolean enabled) {
    myOkEnabled = enabled;
    if (myOkButton != null) myOkButton.setEnabled(enabled);
  }

  public void addCancelAction() {
    myCancelAction = true;
  }

  public void setNorthPanel(JComponent northPanel) {
    myNorthPanel = northPanel;
  }

  public void setPreferredFocusComponent(JComponent component) {
    myPreferredFocus = component;
  }

  public void addDisposable(Disposable disposable) {
    Disposer.register(this, disposable);
  }

  public boolean showAndGet() {
    return show() == DialogWrapper.OK_EXIT_CODE;
  }

  public void addAction(Action action) {
    myActions.add(action);
  }

  public void addCloseButton() {
    myCloseButton = true;
  }

  public DialogBuilder centerPanel(JComponent centerPanel) {
    setCenterPanel(centerPanel);
    return this;
  }

  public void setCenterPanel(JComponent centerPanel) {
    myCenterPanel = centerPanel;
  }

  public void setTitle(String title) {
    myTitle = title == null ? "" : title;
  }

  public DialogBuilder title(String title) {
    setTitle(title);
    return this;
  }

  public void removeAllActions() {
    myActions.clear();
    myOkAction = false;
    myCancelAction = false;
    myCloseButton = false;
  }

  /** Replaces what OK does (closing with OK); the operation closes the dialog itself if it should. */
  public void setOkOperation(Runnable operation) {
    myOkOperation = operation;
  }

  /** Replaces what Cancel and Escape do (closing); the operation closes the dialog itself if it should. */
  public void setCancelOperation(Runnable operation) {
    myCancelOperation = operation;
  }

  public CustomizableAction getOkAction() {
    return new CustomizableAction();
  }

  public class CustomizableAction {
    public String getText() {
      return myOkText;
    }

    public void setText(String text) {
      myOkText = text;
      if (myOkButton != null) myOkButton.setText(text);
    }
  }

  public DialogWrapper getDialogWrapper() {
    return myWrapper;
  }

  public void setDimensionServiceKey(String key) {
    myDimensionKey = key;
  }

  /** Shows the dialog without blocking; it stays open until an action closes it. */
  public void showNotModal() {
    createDialog(Dialog.ModalityType.MODELESS).setVisible(true);
  }

  public int show() {
    createDialog(Dialog.ModalityType.APPLICATION_MODAL).setVisible(true);
    return myExitCode;
  }

  /**
   * This stub builds its own JDialog and never shows myWrapper, unlike the IDE's DialogBuilder,
   * which shows the dialog through its DialogWrapper.
   */
  private JDialog createDialog(Dialog.ModalityType modality) {
    Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    JDialog dialog = new JDialog(owner, myTitle, modality);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        cancel();
      }
    });
    JPanel panel = new JPanel(new BorderLayout());
    if (myCenterPanel != null) panel.add(myCenterPanel, BorderLayout.CENTER);
    if (myNorthPanel != null) panel.add(myNorthPanel, BorderLayout.NORTH);
    myExitCode = DialogWrapper.CANCEL_EXIT_CODE;
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Action action : myActions) buttons.add(new JButton(action));
    if (myCloseButton) {
      JButton close = new JButton("Close");
      close.addActionListener(e -> close());
      buttons.add(close);
      dialog.getRootPane().setDefaultButton(close);
    }
    if (myOkAction) {
      JButton ok = new JButton(myOkText);
      myOkButton = ok;
      ok.setEnabled(myOkEnabled);
      ok.addActionListener(e -> {
        if (myOkOperation != null) {
          myOkOperation.run();
          return;
        }
        myExitCode = DialogWrapper.OK_EXIT_CODE;
        close();
      });
      buttons.add(ok);
      dialog.getRootPane().setDefaultButton(ok);
    }
    if (myCancelAction) {
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(e -> cancel());
      buttons.add(cancel);
    }
    panel.add(buttons, BorderLayout.SOUTH);
    dialog.setContentPane(panel);
    dialog.getRootPane().registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                JComponent.WHEN_IN_FOCUSED_WINDOW);
    dialog.pack();
    Rectangle bounds = myDimensionKey == null ? null : ourBounds.get(myDimensionKey);
    if (bounds != null) dialog.setBounds(bounds);
    else dialog.setLocationRelativeTo(owner);
    myDialog = dialog;
    if (myPreferredFocus != null) javax.swing.SwingUtilities.invokeLater(myPreferredFocus::requestFocusInWindow);
    return dialog;
  }

  private void cancel() {
    if (myCancelOperation != null) myCancelOperation.run();
    else close();
  }

  private void close() {
    if (myDialog == null) return;
    if (myDimensionKey != null) ourBounds.put(myDimensionKey, myDialog.getBounds());
    myDialog.dispose();
    myDialog = null;
    Disposer.dispose(this);
  }

  @Override
  public void dispose() {
  }
}
