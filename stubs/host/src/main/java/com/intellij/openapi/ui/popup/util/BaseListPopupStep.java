// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public class BaseListPopupStep<T> implements ListPopupStep<T> {
  private final String myTitle;
  private final List<T> myValues;
  private Runnable myFinalRunnable;

  public BaseListPopupStep(String title, List<? extends T> values) {
    myTitle = title;
    myValues = new ArrayList<>(values);
  }

  @Override
  public String getTitle() {
    return myTitle;
  }

  @Override
  public List<T> getValues() {
    return myValues;
  }

  @Override
  public PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
    return FINAL_CHOICE;
  }

  @Override
  public String getTextFor(T value) {
    return String.valueOf(value);
  }

  @Override
  public Icon getIconFor(T value) {
    return null;
  }

  @Override
  public ListSeparator getSeparatorAbove(T value) {
    return null;
  }

  public PopupStep<?> doFinalStep(Runnable runnable) {
    myFinalRunnable = runnable;
    return FINAL_CHOICE;
  }

  @Override
  public Runnable getFinalRunnable() {
    return myFinalRunnable;
  }
}
