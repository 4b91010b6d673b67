/*
 * Holds the payload for inserting a new paragraph at a numeric index; the create factory accepts a
 * Gson JsonObject config and stores it as the plain map this class keeps.
 */
package com.intellij.bigdatatools.zeppelin.api.remote.websocket

import com.google.gson.JsonObject
import com.intellij.bigdatatools.zeppelin.utils.JsonParser

data class CreateParagraphData(
    val index: Int,
    val paragraph: String,
    val title: String?,
    val params: Map<String, Any>,
    val config: Map<String, Any>
) {
    companion object {
        fun create(
            index: Int,
            paragraph: String,
            title: String?,
            params: Map<String, Any>,
            config: JsonObject
        ): CreateParagraphData {
            // Only config is converted through JsonParser; index, text, title and params pass
            // through unchanged.
            return CreateParagraphData(
                index,
                paragraph,
                title,
                params,
                JsonParser.fromJsonObjectToMap(config)
            )
        }
    }
}
