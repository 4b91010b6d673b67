@file:JvmName("BdiTableProviderKt")

package com.jetbrains.bigdatatools.common.table

import com.intellij.openapi.util.registry.Registry

/**
 * Reads the registry flag on every call, so changing it alters which provider later callers
 * receive.
 */
fun getBdiTableProvider(): BdiTableProvider = if (Registry.`is`("bdide.new.table.ui")) NewBdiTableProvider else OldBdiTableProvider
