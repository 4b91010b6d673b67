package com.intellij.bigdatatools.zeppelin.editor.actions

/**
 * Marks the actions of the Zeppelin notebook editor, which [ZeppelinEditorActionPromoter] puts first in Zeppelin notes.
 */
interface ZeppelinEditorAction

/** The service the Zeppelin editor actions run through. */
val ZeppelinEditorAction.service: ZeppelinEditorActionService
  get() = com.intellij.openapi.components.service()
