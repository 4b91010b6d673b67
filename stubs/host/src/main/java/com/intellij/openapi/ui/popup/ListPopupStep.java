// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;
import java.util.List;

public interface ListPopupStep<T> extends PopupStep<T> {
  List<T> getValues();

  String getTextFor(T value);

  Icon getIconFor(T value);

  ListSeparator getSeparatorAbove(T value);
}
