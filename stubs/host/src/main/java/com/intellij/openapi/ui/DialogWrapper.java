// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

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
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A dialog: init() builds the content (center panel, OK and Cancel), show() puts it in a real JDialog.
 * Bounds are remembered for the session under getDimensionServiceKey().
 */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  public static final int NEXT_USER_EXIT_CODE = 2;

  public enum IdeModalityType { PROJECT, MODELESS }

  /**
   * Kept only for this process, unlike the IDE's dimension service, which keeps bounds across
   * restarts.
   */
  private static final Map<String, Rectangle> ourBounds = new ConcurrentHashMap<>();

  private final Project myProject;
  private final IdeModalityType myModalityType;
  protected final Disposable myDisposable = new Disposable() {
    @Override
    public void dispose() {
    }

    @Override
    public String toString() {
      return "DialogWrapper.disposable of " + DialogWrapper.this.getClass().getName();
    }
  };
  private String myTitle = "";
  private JPanel myContentPanel;
  private JButton myOkButton;
  private JDialog myPeer;
  private int myExitCode = CANCEL_EXIT_CODE;
  private boolean myClosed;
  private boolean myCreateSouth = true;
  private boolean myUndecorated;
  private Runnable myOnDeactivation;

  protected DialogWrapper(Project project) {
    this(project, true);
  }

  protected DialogWrapper(Project project, boolean canBeParent) {
    this(project, canBeParent, IdeModalityType.PROJECT);
  }

  protected DialogWrapper(Project project, boolean canBeParent, IdeModalityType ideModalityType) {
    myProject = project;
    myModalityType = ideModalityType;
  }

  /**
   * The parent component is ignored; the dialog's owner is the active window, where the IDE
   * parents the dialog to this component.
   */
  protected DialogWrapper(Project project, java.awt.Component parentComponent, boolean canBeParent,
                          IdeModalityType ideModalityType, boolean createSouth) {
    this(project, canBeParent, ideModalityType);
    myCreateSouth = createSouth;
  }

  private int myButtonsAlignment = javax.swing.SwingConstants.RIGHT;

  /** SwingConstants.CENTER or RIGHT; called before init(). */
  protected void setButtonsAlignment(int alignment) {
    myButtonsAlignment = alignment;
  }

  private com.intellij.openapi.util.Computable<? extends java.awt.Point> myInitialLocationCallback;

  /** Where the dialog first shows, unless the bounds of its dimension key are kept. */
  protected void setInitialLocationCallback(com.intellij.openapi.util.Computable<? extends java.awt.Point> callback) {
    myInitialLocationCallback = callback;
  }

  protected abstract JComponent createCenterPanel();

  protected String getDimensionServiceKey() {
    return null;
  }

  protected void init() {
    JPanel panel = new JPanel(new BorderLayout());
    JComponent center = createCenterPanel();
    if (center != null) panel.add(center, BorderLayout.CENTER);
    javax.swing.border.Border border = createContentPaneBorder();
    if (border != null) panel.setBorder(border);
    myContentPanel = panel;
    if (myPeer != null) myPeer.setContentPane(panel);
    if (!myCreateSouth) return;
    JPanel buttons = new JPanel(new FlowLayout(myButtonsAlignment == javax.swing.SwingConstants.CENTER ? FlowLayout.CENTER : FlowLayout.RIGHT));
    myOkButton = new JButton("OK");
    myOkButton.addActionListener(e -> doOKAction());
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> doCancelAction());
    buttons.add(myOkButton);
    buttons.add(cancel);
    panel.add(buttons, BorderLayout.SOUTH);
  }

  protected javax.swing.border.Border createContentPaneBorder() {
    return null;
  }

  /** The dialog window, made on first use (before show() when the subclass asks for it in init). */
  private JDialog dialog() {
    if (myPeer != null) return myPeer;
    Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    // PROJECT modality becomes application-wide modality here, and the IDE's other modality types
    // are missing; the IDE blocks only the project's frame for PROJECT.
    JDialog dialog = new JDialog(owner, myTitle, myModalityType == IdeModalityType.MODELESS
                                                 ? Dialog.ModalityType.MODELESS : Dialog.ModalityType.APPLICATION_MODAL);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancelAction();
      }

      @Override
      public void windowDeactivated(WindowEvent e) {
        if (myOnDeactivation != null) myOnDeactivation.run();
      }
    });
    dialog.getRootPane().setGlassPane(new com.intellij.openapi.wm.impl.IdeGlassPaneImpl(dialog.getRootPane()));
    if (myContentPanel != null) dialog.setContentPane(myContentPanel);
    myPeer = dialog;
    return dialog;
  }

  public DialogWrapperPeer getPeer() {
    return new DialogWrapperPeer(dialog());
  }

  public Window getWindow() {
    return dialog();
  }

  public javax.swing.JRootPane getRootPane() {
    return dialog().getRootPane();
  }

  public java.awt.Container getContentPane() {
    return dialog().getContentPane();
  }

  public void setUndecorated(boolean undecorated) {
    myUndecorated = undecorated;
    dialog().setUndecorated(undecorated);
  }

  public boolean isUndecorated() {
    return myUndecorated;
  }

  /** Runs when the dialog window loses activation. */
  public void setOnDeactivationAction(Runnable action) {
    myOnDeactivation = action;
  }

  public void setTitle(String title) {
    myTitle = title == null ? "" : title;
    if (myPeer != null) myPeer.setTitle(myTitle);
  }

  public String getTitle() {
    return myTitle;
  }

  public Disposable getDisposable() {
    return myDisposable;
  }

  public void show() {
    if (myContentPanel == null) throw new IllegalStateException("init() was not called for " + getClass().getName());
    if (myClosed) throw new IllegalStateException("The dialog is already closed");
    JDialog dialog = dialog();
    Window owner = dialog.getOwner();
    dialog.setTitle(myTitle);
    if (myOkButton != null) dialog.getRootPane().setDefaultButton(myOkButton);
    dialog.getRootPane().registerKeyboardAction(e -> doCancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                JComponent.WHEN_IN_FOCUSED_WINDOW);
    dialog.pack();
    String key = getDimensionServiceKey();
    Rectangle bounds = key == null ? null : ourBounds.get(key);
    if (bounds != null) dialog.setBounds(bounds);
    else if (myInitialLocationCallback != null && myInitialLocationCallback.compute() != null) dialog.setLocation(myInitialLocationCallback.compute());
    else dialog.setLocationRelativeTo(owner);
    dialog.setVisible(true);
  }

  public boolean isOKActionEnabled() {
    // Throws when init() made no buttons or has not run, since the stub keeps no OK Action as the
    // IDE's wrapper does.
    return myOkButton.isEnabled();
  }

  public void setOKActionEnabled(boolean enabled) {
    myOkButton.setEnabled(enabled);
  }

  /**
   * The delay is stored but unused: the stub checks input only when validate() is called, while
   * the IDE re-runs doValidate() after this many milliseconds once validation is started.
   */
  private int myValidationDelay = 300;

  protected int getValidationDelay() {
    return myValidationDelay;
  }

  protected void setValidationDelay(int delay) {
    myValidationDelay = delay;
  }

  /** The problem of the current input, null when there is none. */
  protected ValidationInfo doValidate() {
    return null;
  }

  /** Checks the input now: OK is enabled only while doValidate finds no problem. */
  protected void validate() {
    ValidationInfo info = doValidate();
    if (myOkButton != null) myOkButton.setEnabled(info == null);
  }

  public void repaint() {
    Window window = getWindow();
    if (window != null) window.repaint();
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  public int getExitCode() {
    return myExitCode;
  }

  protected void doOKAction() {
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode, boolean isOk) {
    close(exitCode);
  }

  public void close(int exitCode) {
    if (myClosed) return;
    myClosed = true;
    myExitCode = exitCode;
    if (myPeer != null) {
      String key = getDimensionServiceKey();
      if (key != null) ourBounds.put(key, myPeer.getBounds());
      myPeer.dispose();
    }
    dispose();
  }

  /** Called once when the dialog closes. */
  protected void dispose() {
    Disposer.dispose(myDisposable);
  }
}
