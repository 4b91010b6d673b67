// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

import javax.swing.JPanel;

/** A two-part panel; the strategies say how space is shared when it runs short. */
public class Splitter extends JPanel {
  public enum LackOfSpaceStrategy { SIMPLE_RATIO, HONOR_THE_FIRST_MIN_SIZE, HONOR_THE_SECOND_MIN_SIZE }

  public enum DividerPositionStrategy { KEEP_PROPORTION, KEEP_FIRST_SIZE, KEEP_SECOND_SIZE }

  private LackOfSpaceStrategy myLackOfSpaceStrategy = LackOfSpaceStrategy.SIMPLE_RATIO;
  private DividerPositionStrategy myDividerPositionStrategy = DividerPositionStrategy.KEEP_PROPORTION;

  public Splitter() {
  }

  public Splitter(java.awt.LayoutManager layout) {
    super(layout);
  }

  public LackOfSpaceStrategy getLackOfSpaceStrategy() {
    return myLackOfSpaceStrategy;
  }

  public void setLackOfSpaceStrategy(LackOfSpaceStrategy strategy) {
    myLackOfSpaceStrategy = strategy;
  }

  public DividerPositionStrategy getDividerPositionStrategy() {
    return myDividerPositionStrategy;
  }

  public void setDividerPositionStrategy(DividerPositionStrategy strategy) {
    myDividerPositionStrategy = strategy;
  }

  private boolean orientation;

  /** True when the two parts are placed one above the other. */
  public boolean getOrientation() {
    return orientation;
  }

  public void setOrientation(boolean verticalSplit) {
    orientation = verticalSplit;
  }
}
