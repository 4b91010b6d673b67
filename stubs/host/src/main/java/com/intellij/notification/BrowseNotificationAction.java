// Stand-in for the IDE host, written from this project's calls.
package com.intellij.notification;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;

/** Opens the link in the browser. */
public class BrowseNotificationAction extends NotificationAction {
  private final String url;

  public BrowseNotificationAction(String text, String url) {
    super(text);
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public void actionPerformed(AnActionEvent e, Notification notification) {
    BrowserUtil.browse(url);
  }
}
