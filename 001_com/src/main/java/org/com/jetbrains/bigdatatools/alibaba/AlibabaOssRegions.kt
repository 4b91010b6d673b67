/*
 * Lists the OSS regions a connection can pick, each pairing a region id with a localized title for
 * display and deriving the HTTPS endpoint from the id. The companion object supplies the region
 * used when none is chosen and maps a stored id back to its entry.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import org.jetbrains.annotations.Nls
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

/**
 * Constant names such as CN_1 are only labels; the id string is what endpoint and getByCode use.
 * Each title is fetched from the message bundle once per constant, when the enum class is first
 * initialized.
 */
enum class AlibabaOssRegions(override val id: String, @Nls override val title: String) : RenderableEntity {
  CN_1("oss-cn-hangzhou", HdfsMessagesBundle.message("alibaba.region.oss-cn-hangzhou")),
  CN_2("oss-cn-shanghai", HdfsMessagesBundle.message("alibaba.region.oss-cn-shanghai")),
  CN_3("oss-cn-qingdao", HdfsMessagesBundle.message("alibaba.region.oss-cn-qingdao")),
  CN_4("oss-cn-beijing", HdfsMessagesBundle.message("alibaba.region.oss-cn-beijing")),
  CN_5("oss-cn-zhangjiakou", HdfsMessagesBundle.message("alibaba.region.oss-cn-zhangjiakou")),
  CN_6("oss-cn-huhehaote", HdfsMessagesBundle.message("alibaba.region.oss-cn-huhehaote")),
  CN_7("oss-cn-wulanchabu", HdfsMessagesBundle.message("alibaba.region.oss-cn-wulanchabu")),
  CN_8("oss-cn-shenzhen", HdfsMessagesBundle.message("alibaba.region.oss-cn-shenzhen")),
  CN_9("oss-cn-heyuan", HdfsMessagesBundle.message("alibaba.region.oss-cn-heyuan")),
  CN_10("oss-cn-guangzhou", HdfsMessagesBundle.message("alibaba.region.oss-cn-guangzhou")),
  CN_11("oss-cn-chengdu", HdfsMessagesBundle.message("alibaba.region.oss-cn-chengdu")),
  CN_12("oss-cn-hongkong", HdfsMessagesBundle.message("alibaba.region.oss-cn-hongkong")),

  US_WEST_1("oss-us-west-1", HdfsMessagesBundle.message("alibaba.region.oss-us-west-1")),
  US_EAST_1("oss-us-east-1", HdfsMessagesBundle.message("alibaba.region.oss-us-east-1")),

  AP_SOUTHEAST_1("oss-ap-southeast-1", HdfsMessagesBundle.message("alibaba.region.oss-ap-southeast-1")),
  AP_SOUTHEAST_2("oss-ap-southeast-2", HdfsMessagesBundle.message("alibaba.region.oss-ap-southeast-2")),
  AP_SOUTHEAST_3("oss-ap-southeast-3", HdfsMessagesBundle.message("alibaba.region.oss-ap-southeast-3")),
  AP_SOUTHEAST_5("oss-ap-southeast-5", HdfsMessagesBundle.message("alibaba.region.oss-ap-southeast-5")),
  AP_SOUTHEAST_6("oss-ap-southeast-6", HdfsMessagesBundle.message("alibaba.region.oss-ap-southeast-6")),
  AP_NORTHEAST_1("oss-ap-northeast-1", HdfsMessagesBundle.message("alibaba.region.oss-ap-northeast-1")),
  AP_SOUTH_1("oss-ap-south-1", HdfsMessagesBundle.message("alibaba.region.oss-ap-south-1")),

  EU_CENTRAL_1("oss-eu-central-1", HdfsMessagesBundle.message("alibaba.region.oss-eu-central-1")),
  EU_WEST_1("oss-eu-west-1", HdfsMessagesBundle.message("alibaba.region.oss-eu-west-1")),

  ME_EAST_1("oss-me-east-1", HdfsMessagesBundle.message("alibaba.region.oss-me-east-1"));

  val endpoint = "https://$id.aliyuncs.com"

  companion object {
    /**
     * Hangzhou is the fallback region.
     */
    val DEFAULT: AlibabaOssRegions = CN_1
    /**
     * Scans all constants in declaration order and compares ids exactly, case included.
     * "oss-cn-hangzhou" returns CN_1, while an unknown or empty code returns null, so callers must
     * handle the missing case, for example by falling back to DEFAULT.
     */
    fun getByCode(code: String) = values().find { it.id == code }
  }
}
