package com.intellij.bigdatatools.zeppelin.api.remote

/**
 * The server refused a call: a wrong login, or a user without the rights for it.
 */
class ZeppelinNoRightsException(message: String) : Exception(message)
