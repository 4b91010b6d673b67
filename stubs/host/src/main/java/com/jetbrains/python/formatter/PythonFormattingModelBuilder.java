// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python.formatter;

import com.intellij.formatting.SpacingBuilder;
import com.intellij.psi.codeStyle.CodeStyleSettings;

/** A shape: the Python formatter's model builder. */
public class PythonFormattingModelBuilder {
  protected SpacingBuilder createSpacingBuilder(CodeStyleSettings settings) {
    return new SpacingBuilder(settings);
  }
}
