// Stand-in for the IDE host, written from this project's calls.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DocumentContent;

public class SimpleDiffRequest {
  private final String title;
  private final DocumentContent content1;
  private final DocumentContent content2;
  private final String title1;
  private final String title2;

  public SimpleDiffRequest(String title, DocumentContent content1, DocumentContent content2, String title1, String title2) {
    this.title = title;
    this.content1 = content1;
    this.content2 = content2;
    this.title1 = title1;
    this.title2 = title2;
  }

  public String getTitle() {
    return title;
  }

  /**
   * The public class has no such getter; its sides come from getContents() and getContentTitles().
   */
  public DocumentContent getContent1() {
    return content1;
  }

  public DocumentContent getContent2() {
    return content2;
  }

  public String getTitle1() {
    return title1;
  }

  public String getTitle2() {
    return title2;
  }
}
