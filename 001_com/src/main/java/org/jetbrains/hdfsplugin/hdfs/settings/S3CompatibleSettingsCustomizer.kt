package org.jetbrains.hdfsplugin.hdfs.settings

/**
 * Inverse view of isBucketSourceCustom. Setting it to true stores false.
 */
private var S3CompatibleConnectionData.isBucketSourceFromWorkspace: Boolean
    get() = !isBucketSourceCustom
    set(value) {
        isBucketSourceCustom = !value
    }
