// Stand-in for the IDE host (its Python plug-in), written from this project's calls.
package com.jetbrains.python;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public final class PythonFileType extends LanguageFileType {
  public static final PythonFileType INSTANCE = new PythonFileType();

  private PythonFileType() {
    super(PythonLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "Python";
  }

  @Override
  public String getDescription() {
    return "Python";
  }

  @Override
  public String getDefaultExtension() {
    return "py";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
