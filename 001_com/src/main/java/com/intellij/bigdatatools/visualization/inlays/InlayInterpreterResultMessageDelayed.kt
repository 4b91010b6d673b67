/*
 * A result message that also holds an AsyncPromise of a String beside its type and data; the
 * promise is only stored here, and the type defaults to NULL.
 */
package com.intellij.bigdatatools.visualization.inlays

import org.jetbrains.concurrency.AsyncPromise

class InlayInterpreterResultMessageDelayed(type: InlayInterpreterResultType = InlayInterpreterResultType.NULL,
                                           data: String,
                                           val promise: AsyncPromise<String>) : InlayInterpreterResultMessage(type, data)
