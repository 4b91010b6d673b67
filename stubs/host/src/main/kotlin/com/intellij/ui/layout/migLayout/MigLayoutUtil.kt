// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.layout.migLayout

import net.miginfocom.layout.LC

fun createLayoutConstraints(horizontalGap: Int, verticalGap: Int): LC = LC().gridGap("${horizontalGap}px", "${verticalGap}px")
