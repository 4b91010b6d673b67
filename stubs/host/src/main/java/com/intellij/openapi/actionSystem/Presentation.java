// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;

import javax.swing.Icon;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Text, icon, enabled and visible state of an action in one place; changes are announced to listeners. */
public final class Presentation implements Cloneable {
  public static final String PROP_TEXT = "text";
  public static final String PROP_DESCRIPTION = "description";
  public static final String PROP_ICON = "icon";
  public static final String PROP_ENABLED = "enabled";
  public static final String PROP_VISIBLE = "visible";

  private PropertyChangeSupport changes = new PropertyChangeSupport(this);
  private String text;
  private String description;
  private Icon icon;
  private Icon disabledIcon;
  private boolean enabled = true;
  private boolean visible = true;
  private Map<Object, Object> clientProperties = new HashMap<>();

  public Presentation() {
  }

  public Presentation(String text) {
    this.text = text;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changes.removePropertyChangeListener(listener);
  }

  public String getText() {
    return text;
  }

  /**
   * The flag is ignored here and the stored text comes back unchanged, while the platform's class
   * puts the mnemonic marker back in when the flag is true.
   */
  public String getText(boolean withMnemonic) {
    return text;
  }

  public void setText(String text) {
    String old = this.text;
    this.text = text;
    changes.firePropertyChange(PROP_TEXT, old, text);
  }

  /**
   * The flag is ignored here and an underscore stays in the text, while the platform's class reads
   * it as a mnemonic marker and removes it.
   */
  public void setText(String text, boolean mayContainMnemonic) {
    setText(text);
  }

  public void setText(Supplier<String> text) {
    setText(text == null ? null : text.get());
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    String old = this.description;
    this.description = description;
    changes.firePropertyChange(PROP_DESCRIPTION, old, description);
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    Icon old = this.icon;
    this.icon = icon;
    changes.firePropertyChange(PROP_ICON, old, icon);
  }

  public Icon getDisabledIcon() {
    return disabledIcon;
  }

  /**
   * No change event is fired here, unlike the other setters and the platform's class.
   */
  public void setDisabledIcon(Icon icon) {
    disabledIcon = icon;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    boolean old = this.enabled;
    this.enabled = enabled;
    changes.firePropertyChange(PROP_ENABLED, old, enabled);
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    boolean old = this.visible;
    this.visible = visible;
    changes.firePropertyChange(PROP_VISIBLE, old, visible);
  }

  public boolean isEnabledAndVisible() {
    return enabled && visible;
  }

  public void setEnabledAndVisible(boolean value) {
    setEnabled(value);
    setVisible(value);
  }

  @SuppressWarnings("unchecked")
  public <T> T getClientProperty(Key<T> key) {
    return (T)clientProperties.get(key);
  }

  public <T> void putClientProperty(Key<T> key, T value) {
    Object old = value == null ? clientProperties.remove(key) : clientProperties.put(key, value);
    changes.firePropertyChange(key.toString(), old, value);
  }

  public Object getClientProperty(String key) {
    return clientProperties.get(key);
  }

  public void putClientProperty(String key, Object value) {
    Object old = value == null ? clientProperties.remove(key) : clientProperties.put(key, value);
    changes.firePropertyChange(key, old, value);
  }

  public void copyFrom(Presentation other) {
    if (other == this) return;
    setText(other.text);
    setDescription(other.description);
    setIcon(other.icon);
    disabledIcon = other.disabledIcon;
    setEnabled(other.enabled);
    setVisible(other.visible);
    clientProperties.putAll(other.clientProperties);
  }

  @Override
  public Presentation clone() {
    try {
      Presentation copy = (Presentation)super.clone();
      copy.changes = new PropertyChangeSupport(copy);
      copy.clientProperties = new HashMap<>(clientProperties);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return text + " (" + description + ")";
  }
}
