/*
 * Supplies the icons for remote file system views: platform and plugin icons exposed as constants,
 * plus "locked" variants built by layering a lock glyph over a base icon. createLockInscribed
 * derives the lock's horizontal offset from the two widths and passes it to createInscribedIcon.
 * That function puts the base in layer 0 and each inscription in later layers of a
 * FixedSizeLayeredIcon, so the composite keeps the base's size. LOCK must stay declared above
 * every locked constant, because object properties initialize in textual order.
 */
package com.jetbrains.bigdatatools.common.rfs.icons

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.ScalableIcon
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.IconReplacer
import com.intellij.ui.LayeredIcon
import com.intellij.ui.scale.ScaleType
import icons.BigdatatoolsCommonIcons
import javax.swing.Icon

object RfsIcons {
  val ERROR_ICON: Icon = AllIcons.General.Error
  private val LOCK = AllIcons.Nodes.Locked

  val HDFS_MAIN_ICON = BigdatatoolsCommonIcons.RfsIcons.Hadoop
  val BDT_ICON = BigdatatoolsCommonIcons.BigData

  val LOCAL_ICON = BigdatatoolsCommonIcons.RfsIcons.Local

  val DIRECTORY_ICON = AllIcons.Nodes.Package
  val DIRECTORY_LOCKED_ICON = createLockInscribed(DIRECTORY_ICON)

  val FILE_ICON = AllIcons.FileTypes.Any_type
  /**
   * No +3 here, so the lock's right edge lines up with the file icon's right edge. With a 16 px
   * base and a 10 px lock, the shift is 6, versus 9 from the one-argument overload.
   */
  val FILE_LOCKED_ICON = createLockInscribed(FILE_ICON, FILE_ICON.iconWidth - LOCK.iconWidth)

  val CSV_ICON = BigdatatoolsCommonIcons.RfsIcons.Csv
  val AVRO_ICON = BigdatatoolsCommonIcons.RfsIcons.Avro
  val ORC_ICON = BigdatatoolsCommonIcons.RfsIcons.Orc
  val ORC_LOCKED_ICON = createLockInscribed(ORC_ICON)
  val PARQUET_ICON = BigdatatoolsCommonIcons.RfsIcons.Parquet
  val PARQUET_LOCKED_ICON = createLockInscribed(PARQUET_ICON)
  val CSV_LOCKED_ICON = createLockInscribed(CSV_ICON)
  val TSV_ICON = BigdatatoolsCommonIcons.RfsIcons.Tsv
  val TSV_LOCKED_ICON = createLockInscribed(TSV_ICON)

  val REMOTE_DIRECTORY_ICON = BigdatatoolsCommonIcons.RfsIcons.RemoteFS
  val REMOTE_DIRECTORY_LOCKED_ICON = createLockInscribed(REMOTE_DIRECTORY_ICON)

  val LOADING_ICON = AnimatedIcon.Default()

  val META_PART_ICON = AllIcons.Nodes.DataColumn
  val META_TABLE_ICON = AllIcons.Nodes.DataTables

  val VIEW_ACTION_ICON = AllIcons.Actions.Preview
  val S3_ICON = BigdatatoolsCommonIcons.RfsIcons.S3

  val SHOW_COLUMNS = BigdatatoolsCommonIcons.Table.ConfigureColumns

  val COLLAPSE = BigdatatoolsCommonIcons.CollapseallVertical
  val EXPAND = BigdatatoolsCommonIcons.ExpandallVertical
  val TABLE_DDL = BigdatatoolsCommonIcons.Table.Ddl

  fun createLockInscribed(base: Icon): ScalableIcon {
    // Shifts the lock so its right edge overhangs the base by 3 px. The overhang never widens the
    // icon, since FixedSizeLayeredIcon reports only the base size.
    return createLockInscribed(base, base.iconWidth - LOCK.iconWidth + 3)
  }

  fun createLockInscribed(base: Icon, hShift: Int): ScalableIcon {
    return createInscribedIcon(base, Inscription(LOCK, hShift, 1))
  }

  @Suppress("unused")
  fun createArrowInscribed(base: Icon): ScalableIcon {
    // Half-size arrow when the icon is scalable, otherwise the original one
    val arrowIcon = (AllIcons.Vcs.Arrow_right as? ScalableIcon)?.scale(0.5f) ?: AllIcons.Vcs.Arrow_right

    return createInscribedIcon(base, Inscription(arrowIcon, base.iconWidth - arrowIcon.iconWidth + 3, 1))
  }

  /**
   * hShift and vShift are the layer's pixel offsets from the icon's top-left corner, as passed to
   * LayeredIcon.setIcon.
   */
  data class Inscription(val icon: Icon, val hShift: Int, val vShift: Int)

  // Layered icon whose size is always that of its base layer
  @Suppress("LeakingThis")
  class FixedSizeLayeredIcon : LayeredIcon {
    constructor(layerCount: Int) : super(layerCount)
    private constructor(another: LayeredIcon) : super(another)

    override fun getIconWidth(): Int {
      super.getIconWidth()
      // Size comes from layer 0 alone, scaled and rounded up, so 13 px at scale 1.5 gives 20.
      // Layer 0 must be set before this is called, or the `!!` throws.
      val icon = getIcon(0)!!
      return Math.ceil(this.scaleVal(icon.iconWidth.toDouble(), ScaleType.OBJ_SCALE)).toInt()
    }

    override fun getIconHeight(): Int {
      super.getIconHeight()
      val icon = getIcon(0)!!
      return Math.ceil(this.scaleVal(icon.iconHeight.toDouble(), ScaleType.OBJ_SCALE)).toInt()
    }

    /**
     * Wraps the replaced copy so that icons produced by a replacer keep the base-sized behavior.
     */
    override fun replaceBy(replacer: IconReplacer): FixedSizeLayeredIcon {
      val icon = super.replaceBy(replacer)
      return FixedSizeLayeredIcon(icon)
    }
  }

  private fun createInscribedIcon(base: Icon, vararg inscriptions: Inscription): ScalableIcon {
    // One extra layer is reserved so the base always sits at index 0.
    return FixedSizeLayeredIcon(inscriptions.size + 1).apply {
      setIcon(base, 0)
      inscriptions.forEachIndexed { idx, inscription ->
        setIcon(inscription.icon, idx + 1, inscription.hShift, inscription.vShift)
      }
    }
  }
}
