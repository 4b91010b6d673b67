// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

/** A bottom line that cycles through its advertisement texts. */
public class Advertiser {
  private final JPanel myComponent = new JPanel(new BorderLayout());
  private final JLabel myLabel = new JLabel();
  private final List<String> myTexts = new ArrayList<>();
  private int myCurrent;

  public Advertiser() {
    myLabel.setFont(UIUtil.getLabelFont(UIUtil.FontSize.SMALL));
    myComponent.add(myLabel, BorderLayout.CENTER);
    Timer timer = new Timer(5000, e -> {
      if (myTexts.size() > 1) myLabel.setText(myTexts.get(myCurrent = (myCurrent + 1) % myTexts.size()));
    });
    myComponent.addHierarchyListener(e -> {
      if (myComponent.isShowing()) timer.start();
      else timer.stop();
    });
  }

  /**
   * The icon is ignored here; the IDE's advertiser shows it beside the text.
   */
  public void addAdvertisement(String text, Icon icon) {
    myTexts.add(text);
    if (myTexts.size() == 1) myLabel.setText(text);
  }

  public JComponent getAdComponent() {
    return myComponent;
  }
}
