// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi;

import java.awt.Component;

public class MnemonicHelper {
  /** Mnemonics are left to Swing. */
  public static void init(Component root) {
  }
}
