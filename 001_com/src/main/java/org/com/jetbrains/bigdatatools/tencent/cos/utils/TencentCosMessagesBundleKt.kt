/*
 * Declares the Tencent COS bundle name as a non-localized constant.
 */
@file:JvmName("TencentCosMessagesBundleKt")

package org.com.jetbrains.bigdatatools.tencent.cos.utils

import org.jetbrains.annotations.NonNls

@NonNls
private const val BUNDLE = "messages.TencentCosBundle"
