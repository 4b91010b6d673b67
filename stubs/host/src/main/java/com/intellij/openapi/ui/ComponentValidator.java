// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Optional;
import java.util.function.Supplier;

/** Runs a check on a component and marks it with a red border and tooltip while the check fails. */
public class ComponentValidator {
  private static final String KEY = "stubhost.ComponentValidator";
  private final Disposable myParent;
  private Supplier<? extends ValidationInfo> myValidator;
  private Supplier<? extends ValidationInfo> myFocusValidator;
  private JComponent myComponent;
  private ValidationInfo myInfo;
  private Border myBorder;
  private String myTooltip;

  public ComponentValidator(Disposable parentDisposable) {
    myParent = parentDisposable;
  }

  public ComponentValidator withValidator(Supplier<? extends ValidationInfo> validator) {
    myValidator = validator;
    return this;
  }

  public ComponentValidator withFocusValidator(Supplier<? extends ValidationInfo> validator) {
    myFocusValidator = validator;
    return this;
  }

  public ComponentValidator andRegisterOnDocumentListener(JTextComponent textComponent) {
    DocumentListener listener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        revalidate();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        revalidate();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        revalidate();
      }
    };
    textComponent.getDocument().addDocumentListener(listener);
    Disposer.register(myParent, () -> textComponent.getDocument().removeDocumentListener(listener));
    return this;
  }

  public ComponentValidator installOn(JComponent component) {
    myComponent = component;
    myBorder = component.getBorder();
    myTooltip = component.getToolTipText();
    component.putClientProperty(KEY, this);
    component.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        if (myFocusValidator != null) updateInfo(myFocusValidator.get());
      }
    });
    Disposer.register(myParent, () -> {
      if (component.getClientProperty(KEY) == this) component.putClientProperty(KEY, null);
    });
    return this;
  }

  public void revalidate() {
    if (myValidator != null) updateInfo(myValidator.get());
  }

  public void updateInfo(ValidationInfo info) {
    myInfo = info;
    if (myComponent == null) return;
    if (info == null) {
      myComponent.setBorder(myBorder);
      myComponent.setToolTipText(myTooltip);
    }
    else {
      // This stub marks the problem with a line border and the tooltip; the IDE's
      // ComponentValidator instead sets an error or warning outline on the component and shows the
      // message in a popup.
      Color color = info.warning ? Color.ORANGE : Color.RED;
      myComponent.setBorder(myBorder == null ? BorderFactory.createLineBorder(color)
                                             : BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(color), myBorder));
      myComponent.setToolTipText(info.message);
    }
  }

  public ValidationInfo getValidationInfo() {
    return myInfo;
  }

  public static Optional<ComponentValidator> getInstance(JComponent component) {
    return Optional.ofNullable((ComponentValidator)component.getClientProperty(KEY));
  }
}
