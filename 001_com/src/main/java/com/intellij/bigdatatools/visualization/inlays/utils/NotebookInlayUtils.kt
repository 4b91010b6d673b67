package com.intellij.bigdatatools.visualization.inlays.utils

import java.awt.Graphics

/**
 * Always disposes this Graphics, even if handler throws, so use it only on a Graphics you own.
 */
inline fun <T, G : Graphics> G.use(handler: G.() -> T): T {
  try {
    return handler()
  }
  finally {
    dispose()
  }
}
