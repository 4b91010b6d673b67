package com.intellij.bigdatatools.zeppelin.models.connection

/** An angular object of a note that the server removed. */
data class AngularRemoveResponse(val name: String, val paragraphId: String?)
