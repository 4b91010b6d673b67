// Stand-in for the IDE host, written from this project's calls.
package com.intellij.openapi.application;

import java.awt.Component;

/** The stand-in runs every invokeLater in order, whatever dialog is showing, so all states are alike. */
public final class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");
  private static final ModalityState ANY = new ModalityState("ANY");
  private final String name;

  private ModalityState(String name) {
    this.name = name;
  }

  public static ModalityState current() {
    return NON_MODAL;
  }

  public static ModalityState defaultModalityState() {
    return NON_MODAL;
  }

  public static ModalityState nonModal() {
    return NON_MODAL;
  }

  public static ModalityState any() {
    return ANY;
  }

  public static ModalityState stateForComponent(Component component) {
    return NON_MODAL;
  }

  @Override
  public String toString() {
    return name;
  }
}
