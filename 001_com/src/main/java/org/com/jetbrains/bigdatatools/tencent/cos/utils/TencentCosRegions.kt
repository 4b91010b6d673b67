/*
 * Lists the Tencent COS regions offered to the settings UI as RenderableEntity items. Each item
 * pairs a region id with a title read from TencentCosMessagesBundle under "region." plus that id.
 * The titles are resolved once, when the enum class is initialized.
 */
package org.com.jetbrains.bigdatatools.tencent.cos.utils

import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import org.com.jetbrains.bigdatatools.tencent.cos.utils.TencentCosMessagesBundle.message

/**
 * The id is the region code sent to the service, and title is the localized display text; both
 * override RenderableEntity members.
 */
enum class TencentCosRegions(override val id : String, override val title: String) : RenderableEntity{
  Beijing("ap-beijing", message("region.ap-beijing")),
  Nanjing("ap-nanjing", message("region.ap-nanjing")),
  Shanghai("ap-shanghai", message("region.ap-shanghai")),
  Guangzhou("ap-guangzhou", message("region.ap-guangzhou")),
  Chengdu("ap-chengdu", message("region.ap-chengdu")),
  Chongqing("ap-chongqing", message("region.ap-chongqing")),
  HongKong("ap-hongkong", message("region.ap-hongkong")),
  Singapore("ap-singapore", message("region.ap-singapore")),
  Mumbai("ap-mumbai", message("region.ap-mumbai")),
  Jakarta("ap-jakarta", message("region.ap-jakarta")),
  Seoul("ap-seoul", message("region.ap-seoul")),
  Bangkok("ap-bangkok", message("region.ap-bangkok")),
  Tokyo("ap-tokyo", message("region.ap-tokyo")),
  SiliconValley("na-siliconvalley", message("region.na-siliconvalley")),
  /**
   * The constant name and its id differ here, so code that looks a region up by id must use
   * "na-ashburn".
   */
  Virginia("na-ashburn", message("region.na-ashburn")),
  Toronto("na-toronto", message("region.na-toronto")),
  SaoPaolo("sa-saopaulo", message("region.sa-saopaulo")),
  Frankfurt("eu-frankfurt", message("region.eu-frankfurt")),
  Moscow("eu-moscow", message("region.eu-moscow"))
}
