// Stand-in for the IDE host, written from this project's calls.
package com.intellij.json;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * A plain FileType here; the platform's JsonFileType is a LanguageFileType.
 */
public final class JsonFileType implements FileType {
  public static final JsonFileType INSTANCE = new JsonFileType();

  private JsonFileType() {
  }

  @Override
  public String getName() {
    return "JSON";
  }

  @Override
  public String getDescription() {
    return "JSON";
  }

  @Override
  public String getDefaultExtension() {
    return "json";
  }

  @Override
  public Icon getIcon() {
    return IconLoader.getIcon("/fileTypes/json.svg");
  }

  @Override
  public boolean isBinary() {
    return false;
  }
}
