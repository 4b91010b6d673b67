// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

public class ListSeparator {
  private final String myText;

  public ListSeparator(String text) {
    myText = text;
  }

  public ListSeparator() {
    this("");
  }

  public String getText() {
    return myText;
  }
}
