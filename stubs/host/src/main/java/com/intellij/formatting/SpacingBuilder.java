// Stand-in for the IDE host, written from this project's calls.
package com.intellij.formatting;

import com.intellij.psi.codeStyle.CodeStyleSettings;

/** A shape: the spaces between blocks under code style settings. */
public class SpacingBuilder {
  public SpacingBuilder(CodeStyleSettings settings) {
  }
}
