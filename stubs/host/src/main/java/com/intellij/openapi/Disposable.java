// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi;

public interface Disposable {
  void dispose();

  interface Default extends Disposable {
    @Override
    default void dispose() {
    }
  }
}
