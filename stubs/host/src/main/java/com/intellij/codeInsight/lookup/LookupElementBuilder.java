// Stand-in for the IDE host, written from this project's calls.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import javax.swing.Icon;

public final class LookupElementBuilder extends LookupElement {
  private final String lookupString;
  private Icon icon;
  private String presentableText;
  private InsertHandler<LookupElement> insertHandler;
  private boolean strikeout;

  private LookupElementBuilder(String lookupString) {
    this.lookupString = lookupString;
    this.presentableText = lookupString;
  }

  public static LookupElementBuilder create(String lookupString) {
    return new LookupElementBuilder(lookupString);
  }

  private LookupElementBuilder copy() {
    LookupElementBuilder b = new LookupElementBuilder(lookupString);
    b.icon = icon;
    b.presentableText = presentableText;
    b.insertHandler = insertHandler;
    b.strikeout = strikeout;
    return b;
  }

  public LookupElementBuilder withIcon(Icon icon) {
    LookupElementBuilder b = copy();
    b.icon = icon;
    return b;
  }

  public LookupElementBuilder withPresentableText(String text) {
    LookupElementBuilder b = copy();
    b.presentableText = text;
    return b;
  }

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withInsertHandler(InsertHandler<? super LookupElementBuilder> handler) {
    LookupElementBuilder b = copy();
    b.insertHandler = (InsertHandler<LookupElement>)(InsertHandler<?>)handler;
    return b;
  }

  public LookupElementBuilder strikeout() {
    LookupElementBuilder b = copy();
    b.strikeout = true;
    return b;
  }

  @Override
  public String getLookupString() { return lookupString; }
  public Icon getIcon() { return icon; }
  public String getPresentableText() { return presentableText; }
  /**
   * The handler is only stored and returned here; in the platform, the builder's handleInsert
   * passes the insertion context to it when the item is chosen.
   */
  public InsertHandler<LookupElement> getInsertHandler() { return insertHandler; }
  public boolean isStrikeout() { return strikeout; }

  @Override
  public String toString() { return lookupString; }
}
