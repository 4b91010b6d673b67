// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;
import org.cef.browser.CefBrowser;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Shows given HTML in a JEditorPane (HTML 3.2; scripts and frames are not run). The browser engine is not here: a URL
 * is not loaded, the panel only names it.
 */
public class JCEFHtmlPanel implements Disposable {
  private final JEditorPane myPane = new JEditorPane("text/html", "");
  private final JScrollPane myComponent = new JScrollPane(myPane);
  private final JBCefClient myClient = new JBCefClient();
  private final JBCefCookieManager myCookieManager = new JBCefCookieManager();
  private final CefBrowser myBrowser;

  public JCEFHtmlPanel(String url) {
    myPane.setEditable(false);
    myBrowser = () -> url;
    if (url != null) {
      myPane.setText("<html><body>No browser engine in this host: " + url + " is not loaded.</body></html>");
    }
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public void setHtml(String html) {
    myPane.setText(html);
    myPane.setCaretPosition(0);
  }

  public JBCefClient getJbCefClient() {
    return myClient;
  }

  public CefBrowser getCefBrowser() {
    return myBrowser;
  }

  public JBCefCookieManager getJbCefCookieManager() {
    return myCookieManager;
  }

  @Override
  public void dispose() {
    myPane.setText("");
  }
}
