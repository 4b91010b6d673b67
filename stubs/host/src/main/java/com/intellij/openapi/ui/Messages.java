// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JOptionPane;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Real modal message boxes; a test sets {@link #testAnswers} to answer instead of a user. */
public class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  /** Marks an int that is {@link #OK} or {@link #CANCEL}. */
  public @interface OkCancelResult {
  }

  /** When set, gets the message and returns the answer; the shown messages are kept in {@link #shown}. */
  public static volatile Function<String, Integer> testAnswers;
  public static final List<String> shown = new ArrayList<>();

  private static int show(Component parent, String message, String title, int optionType, int messageType) {
    if (testAnswers != null) {
      synchronized (shown) {
        shown.add(message);
      }
      return testAnswers.apply(message);
    }
    Component owner = parent != null ? parent : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    if (optionType < 0) {
      JOptionPane.showMessageDialog(owner, message, title, messageType);
      return OK;
    }
    int result = JOptionPane.showConfirmDialog(owner, message, title, optionType, messageType);
    return result == JOptionPane.YES_OPTION ? YES : result == JOptionPane.NO_OPTION ? NO : CANCEL;
  }

  public static void showErrorDialog(Project project, String message, String title) {
    show(null, message, title, -1, JOptionPane.ERROR_MESSAGE);
  }

  public static void showErrorDialog(Component component, String message, String title) {
    show(component, message, title, -1, JOptionPane.ERROR_MESSAGE);
  }

  public static void showErrorDialog(String message, String title) {
    show(null, message, title, -1, JOptionPane.ERROR_MESSAGE);
  }

  public static void showInfoMessage(Project project, String message, String title) {
    show(null, message, title, -1, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void showWarningDialog(Project project, String message, String title) {
    show(null, message, title, -1, JOptionPane.WARNING_MESSAGE);
  }

  public static int showYesNoDialog(Project project, String message, String title, Object icon) {
    return show(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * okText, cancelText and the icon are ignored: JOptionPane shows its own OK and Cancel buttons,
   * unlike the IDE's dialog with the given texts.
   */
  public static int showOkCancelDialog(Project project, String message, String title, String okText, String cancelText, Object icon) {
    return show(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == YES ? OK : CANCEL;
  }

  public static int showOkCancelDialog(Project project, String message, String title, String okText, String cancelText, Object icon,
                                       Object doNotAskOption) {
    // The do-not-ask option is dropped, so no checkbox appears and the question is asked every
    // time.
    return showOkCancelDialog(project, message, title, okText, cancelText, icon);
  }

  /** Yes gives {@link #YES}, No {@link #NO}, Cancel or closing {@link #CANCEL}. */
  public static int showYesNoCancelDialog(Project project, String message, String title, String yesText, String noText,
                                          String cancelText, Object icon) {
    int answer = show(null, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    return answer == YES || answer == NO ? answer : CANCEL;
  }

  public static int showOkCancelDialog(java.awt.Component parent, String message, String title, String okText, String cancelText, Object icon) {
    return showOkCancelDialog((Project)null, message, title, okText, cancelText, icon);
  }

  public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Object icon) {
    return showOkCancelDialog((Project)null, message, title, okText, cancelText, icon);
  }

  /** When set, gets the message of an input dialog and returns the typed text (null cancels). */
  public static volatile Function<String, String> testInputs;

  public static javax.swing.Icon getQuestionIcon() {
    return javax.swing.UIManager.getIcon("OptionPane.questionIcon");
  }

  public static javax.swing.Icon getWarningIcon() {
    return javax.swing.UIManager.getIcon("OptionPane.warningIcon");
  }

  /** Returns the index of the chosen option, or -1 when the dialog is closed. */
  public static int showDialog(Project project, String message, String title, String[] options, int defaultOptionIndex, Object icon) {
    if (testAnswers != null) {
      synchronized (shown) {
        shown.add(message);
      }
      return testAnswers.apply(message);
    }
    Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    return JOptionPane.showOptionDialog(owner, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                                        options, options.length > defaultOptionIndex && defaultOptionIndex >= 0 ? options[defaultOptionIndex] : null);
  }

  public static String showInputDialog(Project project, String message, String title, Object icon, String initialValue,
                                       InputValidator validator) {
    if (testInputs != null) {
      synchronized (shown) {
        shown.add(message);
      }
      String answer = testInputs.apply(message);
      return answer != null && (validator == null || validator.canClose(answer)) ? answer : null;
    }
    Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    while (true) {
      Object answer = JOptionPane.showInputDialog(owner, message, title, JOptionPane.QUESTION_MESSAGE, null, null, initialValue);
      if (answer == null) return null;
      // A rejected answer only reopens the dialog with it, showing no error text; the IDE's input
      // dialog keeps OK disabled and shows the validator's error while typing.
      if (validator == null || validator.canClose(answer.toString())) return answer.toString();
      initialValue = answer.toString();
    }
  }

  /** Offers [values] to choose from; as with showInputDialog, the answer must pass the validator. */
  public static String showEditableChooseDialog(String message, String title, Object icon, String[] values, String initialValue,
                                                InputValidator validator) {
    if (testInputs != null) return showInputDialog(null, message, title, icon, initialValue, validator);
    Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    while (true) {
      // Given values, JOptionPane offers a fixed list, so no other answer can be typed, unlike the
      // IDE's editable combo box.
      Object answer = JOptionPane.showInputDialog(owner, message, title, JOptionPane.QUESTION_MESSAGE, null, values, initialValue);
      if (answer == null) return null;
      if (validator == null || validator.canClose(answer.toString())) return answer.toString();
    }
  }

  public static String getCancelButton() {
    return "Cancel";
  }

  /**
   * yesText and noText are ignored; the buttons keep JOptionPane's own labels.
   */
  public static int showYesNoDialog(Project project, String message, String title, String yesText, String noText, Object icon) {
    return show(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
  }
}
