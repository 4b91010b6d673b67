// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.project.Project;

/** An editor tab showing a web page; without the embedded browser the host opens the page in the system browser. */
public final class HTMLEditorProvider {
  private HTMLEditorProvider() {
  }

  public static void openEditor(Project project, String title, Request request) {
    if (request.url != null) BrowserUtil.browse(request.url);
  }

  public static final class Request {
    private final String url;
    private String timeoutHtml;

    private Request(String url) {
      this.url = url;
    }

    public static Request url(String url) {
      return new Request(url);
    }

    public Request withTimeoutHtml(String timeoutHtml) {
      this.timeoutHtml = timeoutHtml;
      return this;
    }
  }
}
