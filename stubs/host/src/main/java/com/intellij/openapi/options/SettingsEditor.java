// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** The settings page of one object (e.g. a run configuration): reset fills it from the object, apply writes it back. */
public abstract class SettingsEditor<Settings> implements Disposable {
  private JComponent component;

  protected abstract void resetEditorFrom(Settings settings);

  protected abstract void applyEditorTo(Settings settings) throws ConfigurationException;

  protected abstract JComponent createEditor();

  public final JComponent getComponent() {
    if (component == null) component = createEditor();
    return component;
  }

  public final void resetFrom(Settings settings) {
    getComponent();
    resetEditorFrom(settings);
  }

  public final void applyTo(Settings settings) throws ConfigurationException {
    getComponent();
    applyEditorTo(settings);
  }

  protected void disposeEditor() {
  }

  @Override
  public final void dispose() {
    disposeEditor();
  }
}
