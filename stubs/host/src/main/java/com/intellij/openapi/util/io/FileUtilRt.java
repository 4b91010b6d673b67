// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.util.io;

public class FileUtilRt {
  public static String getExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? "" : fileName.substring(dot + 1);
  }
}
