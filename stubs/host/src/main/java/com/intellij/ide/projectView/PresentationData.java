// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.projectView;

import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/** Text, icon, tooltip and coloured text fragments of a tree node. */
public class PresentationData {
  /**
   * The IDE declares ColoredFragment in PresentableNodeDescriptor; here it is nested in
   * PresentationData.
   */
  public static class ColoredFragment {
    private final String myText;
    private final SimpleTextAttributes myAttributes;

    public ColoredFragment(String text, SimpleTextAttributes attributes) {
      myText = text;
      myAttributes = attributes;
    }

    public String getText() {
      return myText;
    }

    public SimpleTextAttributes getAttributes() {
      return myAttributes;
    }
  }

  private String myPresentableText;
  private String myLocationString;
  private String myTooltip;
  private Icon myIcon;
  private final List<ColoredFragment> myColoredText = new ArrayList<>();

  public String getPresentableText() {
    return myPresentableText;
  }

  public void setPresentableText(String text) {
    myPresentableText = text;
  }

  public String getLocationString() {
    return myLocationString;
  }

  public void setLocationString(String locationString) {
    myLocationString = locationString;
  }

  public String getTooltip() {
    return myTooltip;
  }

  public void setTooltip(String tooltip) {
    myTooltip = tooltip;
  }

  public Icon getIcon(boolean open) {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public void addText(String text, SimpleTextAttributes attributes) {
    myColoredText.add(new ColoredFragment(text, attributes));
  }

  public List<ColoredFragment> getColoredText() {
    return myColoredText;
  }

  public void clearText() {
    myColoredText.clear();
  }

  public void clear() {
    myPresentableText = null;
    myLocationString = null;
    myTooltip = null;
    myIcon = null;
    myColoredText.clear();
  }
}
