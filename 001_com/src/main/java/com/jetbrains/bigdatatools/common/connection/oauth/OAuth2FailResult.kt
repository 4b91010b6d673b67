/*
 * Records why an OAuth2 flow failed, with an optional, mutable message.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

data class OAuth2FailResult(val type: OAuth2FailType, var errorMessage: String? = null)
