/*
 * Abstract pane-action base that adds no behaviour and forwards its text, optional description and
 * icon to RfsProjectPaneActionBase.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

import com.intellij.openapi.util.NlsActions

import javax.swing.Icon

abstract class RfsNameOperatingAction(@NlsActions.ActionText text: String,
                                      @NlsActions.ActionDescription description: String? = null,
                                      icon: Icon? = null)
  : RfsProjectPaneActionBase(text, description, icon)
