/*
 * Describes an Amazon S3 connection. It adds an optional custom endpoint and region, SSH tunnel
 * data, and region validation against the AWS SDK's region list. createDriverImpl first runs the
 * shared bucket migration, then picks the region and endpoint to use and builds an S3Driver. The
 * class also reports its authentication type and custom-endpoint use to usage statistics. REGIONS
 * gives the UI one id/title entry per SDK region.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelDataLegacy
import com.jetbrains.bigdatatools.common.connection.tunnel.model.TunnelableData
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.statistics.DriverType
import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionConfigurable
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionGroup
import javax.swing.Icon
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.s3.S3Driver
import org.com.jetbrains.bigdatatools.aws.s3.S3DriverCompatible
import org.jetbrains.annotations.Nls
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle
import software.amazon.awssdk.regions.Region

class S3ConnectionData(
    activeAuthenticationType: String = AuthenticationType.DEFAULT.id,
    var useCustomEndpoint: Boolean = false,
    var customEndpoint: String = "",
    var customRegion: String = "",
) : S3CompatibleConnectionData(activeAuthenticationType,
    HdfsMessagesBundle.message("group.name.s3")),
    TunnelableData {

    /**
     * Starts from the legacy default tunnel.
     */
    override var tunnel: ConnectionSshTunnelDataLegacy = ConnectionSshTunnelDataLegacy.DEFAULT
    /**
     * Overrides the null tunnelData from S3CompatibleConnectionData with the TunnelableData
     * implementation, naming that supertype explicitly because both parents declare the property.
     */
    override var tunnelData: ConnectionSshTunnelData
        get() = super<TunnelableData>.tunnelData
        set(value) { super<TunnelableData>.tunnelData = value }

    /**
     * The setter replaces unknown ids, so assigning "mars-1" stores "us-west-2". The initializer
     * bypasses the setter but already holds a valid id.
     */
    override var region: String = Region.US_WEST_2.id()
        set(value) {
            field = migrateRegion(value)
        }


    /**
     * Membership is checked against the SDK's known regions, rebuilt on each call, and any
     * mismatch falls back to us-west-2.
     */
    private fun migrateRegion(value: String): String {
        if (value in Region.regions().map { it.id() }) {
            return value
        }

        return Region.US_WEST_2.id()
    }

    override fun getIcon(): Icon = S3DriverCompatible.getDriverIcon()

    override fun rfsDriverType(): DriverType {
        return DriverType.S3
    }

    override fun createConfigurable(project: Project,
                                    parentGroup: ConnectionGroup): ConnectionConfigurable<out ConnectionData> {
        // One customizer is built per configurable and returned on every createSettingsCustomizer
        // call.
        return object : ConnectionConfigurable<S3ConnectionData>(this, project, parentGroup.icon) {
            override fun createSettingsCustomizer() = settingsCustomizer
            private val settingsCustomizer = S3SettingsCustomizer(project, connectionData, disposable)
        }
    }

    override fun createDriverImpl(project: Project?, isTest: Boolean): Driver {
        // Runs the legacy bucket migration before the driver is built.
        updateConnOnDriverInit(project)

        val region = if (useCustomEndpoint) customRegion else region
        val customEndpoint = if (useCustomEndpoint) customEndpoint else null

        // Without a custom endpoint, the region must be a known SDK id. With one, any non-blank
        // text is accepted. For example, useCustomEndpoint = true with customRegion = "" yields
        // us-west-2, while customRegion = "eu-x" passes through unchanged.
        val realRegion = if (!useCustomEndpoint) {
            if (region in Region.regions().map { it.id() }) region else Region.US_WEST_2.id()
        } else {
            if (region.isNotBlank()) region else Region.US_WEST_2.id()
        }

        return S3Driver(project,
            region = realRegion,
            customEndpoint = customEndpoint,
            isTest = isTest,
            connectionData = this)
    }

    /**
     * Only key-pair authentication is reported as "secret_key"; every other type is reported as
     * "auth_chain".
     */
    private fun authTypeId() = when (activeAuthenticationType) {
        AuthenticationType.KEY_PAIR.id -> "secret_key"
        else -> "auth_chain"
    }

    override fun addDriverSpecificStatistics(data: FeatureUsageData): FeatureUsageData {
        return data
            .addData("auth_type", authTypeId())
            .addData("custom_endpoint", useCustomEndpoint)
    }

    companion object {
        /**
         * Built once, when the companion is first used. A region with no SDK metadata gets an
         * empty title.
         */
        val REGIONS: Array<RenderableEntity> = Region.regions().map {
            object : RenderableEntity {
                override val id = it.id()

                @Nls
                override val title = it.metadata()?.description() ?: ""
            }
        }.toTypedArray()
    }
}
