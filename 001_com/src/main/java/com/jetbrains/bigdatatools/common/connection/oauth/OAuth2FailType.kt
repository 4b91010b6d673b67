/*
 * Separates OAuth2 failures caused by errors from user cancellations.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

enum class OAuth2FailType {
  ERROR,
  CANCELLED_BY_USER
}
