// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBTextField;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;

/** A text field with a "..." button that opens a real file chooser. */
public class TextFieldWithBrowseButton extends JPanel {
  private final JTextField myTextField;
  private final JButton myButton = new JButton("...");

  public TextFieldWithBrowseButton(JTextField field) {
    super(new BorderLayout());
    myTextField = field;
    add(field, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
  }

  public TextFieldWithBrowseButton() {
    this(new JBTextField());
  }

  public TextFieldWithBrowseButton(ActionListener browseActionListener) {
    this(new JBTextField(), browseActionListener);
  }

  public TextFieldWithBrowseButton(JTextField field, ActionListener browseActionListener) {
    this(field);
    if (browseActionListener != null) addActionListener(browseActionListener);
  }

  public JTextField getTextField() {
    return myTextField;
  }

  public JTextField getChildComponent() {
    return myTextField;
  }

  public JButton getButton() {
    return myButton;
  }

  public String getText() {
    return myTextField.getText();
  }

  public void setText(String text) {
    myTextField.setText(text);
  }

  public void setEditable(boolean editable) {
    myTextField.setEditable(editable);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myTextField.setEnabled(enabled);
    myButton.setEnabled(enabled);
  }

  public void addActionListener(ActionListener listener) {
    myButton.addActionListener(listener);
  }

  /**
   * The description and project are ignored here, and the button opens a Swing JFileChooser; the
   * real class instead shows the IDE's own file chooser, configured by the descriptor and showing
   * the description.
   */
  public void addBrowseFolderListener(String title, String description, Project project, FileChooserDescriptor descriptor) {
    myButton.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser(myTextField.getText().isEmpty() ? null : new File(myTextField.getText()));
      chooser.setDialogTitle(title);
      boolean files = descriptor == null || descriptor.isChooseFiles();
      boolean folders = descriptor != null && descriptor.isChooseFolders();
      chooser.setFileSelectionMode(files && folders ? JFileChooser.FILES_AND_DIRECTORIES
                                                    : folders ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        myTextField.setText(chooser.getSelectedFile().getAbsolutePath());
      }
    });
  }

  public void addBrowseFolderListener(Project project, FileChooserDescriptor descriptor) {
    addBrowseFolderListener(descriptor == null ? null : descriptor.getTitle(), null, project, descriptor);
  }
}
