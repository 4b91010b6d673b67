// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

/** A balloon: an HTML label in a Swing popup that closes on the next click or with its disposable. */
public class BalloonBuilder {
  private final String myHtml;
  private final Color myFill;
  private Disposable myDisposable;

  BalloonBuilder(String html, Color fill) {
    myHtml = html;
    myFill = fill;
  }

  public BalloonBuilder setDisposable(Disposable disposable) {
    myDisposable = disposable;
    return this;
  }

  public Balloon createBalloon() {
    return (target, position) -> {
      JLabel label = new JLabel(myHtml);
      label.setOpaque(true);
      label.setBackground(myFill);
      label.setBorder(javax.swing.BorderFactory.createLineBorder(myFill.darker()));
      Point p = target.getScreenPoint();
      // Only "above" changes the placement here. Below, atLeft and atRight all put the label's
      // top-left corner at the target point, whereas a real balloon places itself on the chosen
      // side.
      int y = position == Balloon.Position.above ? p.y - label.getPreferredSize().height : p.y;
      Popup popup = PopupFactory.getSharedInstance().getPopup(target.getComponent(), label, p.x, y);
      popup.show();
      java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
      AWTEventListener[] listener = new AWTEventListener[1];
      Runnable hide = () -> {
        popup.hide();
        toolkit.removeAWTEventListener(listener[0]);
      };
      listener[0] = e -> {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) hide.run();
      };
      toolkit.addAWTEventListener(listener[0], java.awt.AWTEvent.MOUSE_EVENT_MASK);
      if (myDisposable != null) Disposer.register(myDisposable, hide::run);
    };
  }
}
