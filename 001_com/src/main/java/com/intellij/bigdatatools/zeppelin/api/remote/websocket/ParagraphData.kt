/*
 * Holds the payload for an existing paragraph identified by id; create converts its Gson
 * JsonObject config to the map field and passes the other arguments through.
 */
package com.intellij.bigdatatools.zeppelin.api.remote.websocket

import com.google.gson.JsonObject
import com.intellij.bigdatatools.zeppelin.utils.JsonParser

data class ParagraphData(
    val id: String,
    val paragraph: String,
    val title: String?,
    val params: Map<String, Any>,
    val config: Map<String, Any>
) {
    companion object {
        fun create(
            id: String,
            paragraph: String,
            title: String?,
            params: Map<String, Any>,
            config: JsonObject
        ): ParagraphData {
            // Same conversion as CreateParagraphData, but keyed by id rather than an index.
            return ParagraphData(
                id,
                paragraph,
                title,
                params,
                JsonParser.fromJsonObjectToMap(config)
            )
        }
    }
}
