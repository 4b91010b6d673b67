// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.dsl.builder

sealed interface Align {
  companion object {
    val FILL: Align = AlignBoth(AlignX.FILL, AlignY.FILL)
    val CENTER: Align = AlignBoth(AlignX.CENTER, AlignY.CENTER)
  }
}

internal data class AlignBoth(val x: AlignX, val y: AlignY) : Align

sealed class AlignX : Align {
  object LEFT : AlignX()
  object CENTER : AlignX()
  object RIGHT : AlignX()
  object FILL : AlignX()
}

sealed class AlignY : Align {
  object TOP : AlignY()
  object CENTER : AlignY()
  object BOTTOM : AlignY()
  object FILL : AlignY()
}

/**
 * Gaps here are fixed pixel counts, unlike the platform, which takes them from its spacing
 * configuration scaled to the UI.
 */
enum class TopGap(internal val size: Int) { NONE(0), SMALL(6), MEDIUM(14) }

enum class BottomGap(internal val size: Int) { NONE(0), SMALL(6), MEDIUM(14) }

enum class RightGap(internal val size: Int) { SMALL(6), COLUMNS(16) }

enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }

enum class LabelPosition { LEFT, TOP }

fun interface HyperlinkEventAction {
  fun hyperlinkActivated(e: javax.swing.event.HyperlinkEvent)
}

interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> kotlin.reflect.KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> {
  val prop = this
  return object : MutableProperty<T> {
    override fun get(): T = prop.get()
    override fun set(value: T) = prop.set(value)
  }
}
