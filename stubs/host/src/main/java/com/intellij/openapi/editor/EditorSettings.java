// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.editor;

/**
 * A class whose flags all start true and change only through its setters; in the platform
 * EditorSettings is an interface.
 */
public class EditorSettings {
  private boolean myLineNumbersShown = true;
  private boolean myLineMarkerAreaShown = true;
  private boolean myFoldingOutlineShown = true;
  private boolean myRightMarginShown = true;
  private boolean myAdditionalPageAtBottom = true;
  private boolean myShowIntentionBulb = true;

  public boolean isLineNumbersShown() {
    return myLineNumbersShown;
  }

  public void setLineNumbersShown(boolean value) {
    myLineNumbersShown = value;
  }

  public boolean isLineMarkerAreaShown() {
    return myLineMarkerAreaShown;
  }

  public void setLineMarkerAreaShown(boolean value) {
    myLineMarkerAreaShown = value;
  }

  public boolean isFoldingOutlineShown() {
    return myFoldingOutlineShown;
  }

  public void setFoldingOutlineShown(boolean value) {
    myFoldingOutlineShown = value;
  }

  public boolean isRightMarginShown() {
    return myRightMarginShown;
  }

  public void setRightMarginShown(boolean value) {
    myRightMarginShown = value;
  }

  public boolean isAdditionalPageAtBottom() {
    return myAdditionalPageAtBottom;
  }

  public void setAdditionalPageAtBottom(boolean value) {
    myAdditionalPageAtBottom = value;
  }

  public boolean isShowIntentionBulb() {
    return myShowIntentionBulb;
  }

  public void setShowIntentionBulb(boolean value) {
    myShowIntentionBulb = value;
  }

  private boolean myIndentGuidesShown = true;
  private boolean myCaretRowShown = true;

  public boolean isIndentGuidesShown() {
    return myIndentGuidesShown;
  }

  public void setIndentGuidesShown(boolean value) {
    myIndentGuidesShown = value;
  }

  public boolean isCaretRowShown() {
    return myCaretRowShown;
  }

  public void setCaretRowShown(boolean value) {
    myCaretRowShown = value;
  }
}
