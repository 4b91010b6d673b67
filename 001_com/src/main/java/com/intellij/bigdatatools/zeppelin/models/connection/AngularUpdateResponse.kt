package com.intellij.bigdatatools.zeppelin.models.connection

import com.google.gson.JsonElement

/** A value shared with a note's paragraphs (an angular object) that the server set: its [name] and new [value]. */
data class AngularUpdateResponse(val name: String, val value: JsonElement, val paragraphId: String?)
