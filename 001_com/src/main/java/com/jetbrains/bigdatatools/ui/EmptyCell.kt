/*
 * A blank component with no painting or content, for filling a layout slot.
 */
package com.jetbrains.bigdatatools.ui

import javax.swing.JComponent

class EmptyCell : JComponent()
