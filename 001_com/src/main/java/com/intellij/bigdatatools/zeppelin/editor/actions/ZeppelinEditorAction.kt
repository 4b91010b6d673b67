package com.intellij.bigdatatools.zeppelin.editor.actions

/**
 * Marks the actions of the Zeppelin notebook editor, which [ZeppelinEditorActionPromoter] puts first in Zeppelin notes.
 */
interface ZeppelinEditorAction
