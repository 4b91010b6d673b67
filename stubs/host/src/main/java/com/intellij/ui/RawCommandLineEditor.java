// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;
import com.intellij.util.Function;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;
import java.awt.BorderLayout;
import java.util.List;

public class RawCommandLineEditor extends JPanel {
  private final JBTextField myTextField = new JBTextField();

  /**
   * Both functions are ignored; the platform editor uses them to split and join expanded lines.
   */
  public RawCommandLineEditor(Function<? super String, ? extends List<String>> lineParser,
                              Function<? super List<String>, String> lineJoiner) {
    super(new BorderLayout());
    add(myTextField, BorderLayout.CENTER);
  }

  public RawCommandLineEditor() {
    this(null, null);
  }

  public JTextField getTextField() {
    return myTextField;
  }

  public String getText() {
    return myTextField.getText();
  }

  public void setText(String text) {
    myTextField.setText(text);
  }

  public Document getDocument() {
    return myTextField.getDocument();
  }
}
