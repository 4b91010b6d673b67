/*
 * Bundles two URLs from a successful OAuth2 flow with captured CefCookie values.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import org.cef.network.CefCookie

data class OAuth2SuccessResult(val url: String, val oauthUrl: String, val cookies: List<CefCookie>)
