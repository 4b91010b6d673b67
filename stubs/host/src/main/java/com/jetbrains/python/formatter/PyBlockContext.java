// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.formatter;

import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.SpacingBuilder;
import com.intellij.psi.codeStyle.CodeStyleSettings;

/** A shape: what the blocks of one Python formatting run share. */
public class PyBlockContext {
  private final CodeStyleSettings settings;
  private final SpacingBuilder spacingBuilder;
  private final FormattingMode mode;

  public PyBlockContext(CodeStyleSettings settings, SpacingBuilder spacingBuilder, FormattingMode mode) {
    this.settings = settings;
    this.spacingBuilder = spacingBuilder;
    this.mode = mode;
  }

  public CodeStyleSettings getSettings() {
    return settings;
  }

  public SpacingBuilder getSpacingBuilder() {
    return spacingBuilder;
  }

  public FormattingMode getMode() {
    return mode;
  }
}
