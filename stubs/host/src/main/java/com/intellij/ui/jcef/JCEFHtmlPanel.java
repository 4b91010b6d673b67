// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import java.io.IOException;

/** Shows HTML in a JEditorPane (HTML 3.2; scripts and frames are not run). */
public class JCEFHtmlPanel implements Disposable {
  private final JEditorPane myPane = new JEditorPane("text/html", "");
  private final JScrollPane myComponent = new JScrollPane(myPane);

  public JCEFHtmlPanel(String url) {
    myPane.setEditable(false);
    if (url != null) {
      try {
        myPane.setPage(url);
      }
      catch (IOException e) {
        myPane.setText("<html><body>Cannot load " + url + ": " + e.getMessage() + "</body></html>");
      }
    }
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public void setHtml(String html) {
    myPane.setText(html);
    myPane.setCaretPosition(0);
  }

  @Override
  public void dispose() {
    myPane.setText("");
  }
}
