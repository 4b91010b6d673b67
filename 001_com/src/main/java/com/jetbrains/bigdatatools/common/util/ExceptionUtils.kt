/*
 * Runs a block and turns any Throwable into a fallback: a presentable text, null after logging, or
 * null after a notification or an error dialog.
 */
package com.jetbrains.bigdatatools.common.util

import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils

fun withCatchStringError(body: () -> String?) : String?{
  return try{
    body()
  } catch(t : Throwable){
    // The logger is keyed by the lambda's class and logs at info level.
    Logger.getInstance(body::class.java).info(t)
    t.toPresentableText()
  }
}

fun  <T> withCatchNullError(body: () -> T?) : T?{
  return try{
    body()
  } catch(t : Throwable){
    Logger.getInstance(body::class.java).info(t)
    null
  }
}

fun  <T> withCatchNotifyError(body: () -> T?) : T?{
  return try{
    body()
  } catch(t : Throwable){
    invokeAndWaitSwing {
      RfsNotificationUtils.notifyException(t)
    }
    null
  }
}

fun  <T> withCatchNotifyErrorDialog(body: () -> T?) : T?{
  return try{
    body()
  } catch(t : Throwable){
    runInEdt {
      RfsNotificationUtils.showExceptionMessage(null, t)
    }
    null
  }
}
