// Stand-in for the IDE host, written from this project's calls.
package com.intellij.diff;

import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.project.Project;

import javax.swing.*;
import java.awt.*;

/** Shows the two sides of a diff next to each other in a window. */
public class DiffManager {
  private static final DiffManager INSTANCE = new DiffManager();

  public static DiffManager getInstance() {
    return INSTANCE;
  }

  public void showDiff(Project project, SimpleDiffRequest request) {
    JPanel panel = new JPanel(new GridLayout(1, 2));
    panel.add(side(request.getTitle1(), request.getContent1().getDocument().getText()));
    panel.add(side(request.getTitle2(), request.getContent2().getDocument().getText()));
    JFrame frame = new JFrame(request.getTitle());
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    frame.getContentPane().add(panel);
    frame.setSize(800, 500);
    frame.setVisible(true);
  }

  private static JComponent side(String title, String text) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel(title), BorderLayout.NORTH);
    JTextArea area = new JTextArea(text);
    area.setEditable(false);
    panel.add(new JScrollPane(area), BorderLayout.CENTER);
    return panel;
  }
}
