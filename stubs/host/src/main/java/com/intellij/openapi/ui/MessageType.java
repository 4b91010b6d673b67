// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

public final class MessageType {
  public static final MessageType ERROR = new MessageType("Error");
  public static final MessageType INFO = new MessageType("Information");
  public static final MessageType WARNING = new MessageType("Warning");
  private final String myName;

  private MessageType(String name) {
    myName = name;
  }

  public java.awt.Color getTitleForeground() {
    return this == ERROR ? new java.awt.Color(0xC7222D) : this == WARNING ? new java.awt.Color(0xA36A00) : java.awt.Color.DARK_GRAY;
  }

  @Override
  public String toString() {
    return myName;
  }
}
