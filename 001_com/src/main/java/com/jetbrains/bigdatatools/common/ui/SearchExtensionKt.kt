/*
 * Adds a SearchExtension and returns the same field for chaining.
 */
@file:JvmName("SearchExtensionKt")

package com.jetbrains.bigdatatools.common.ui

import com.intellij.ui.components.fields.ExtendableTextField

fun ExtendableTextField.addSearchExtension() = apply { addExtension(SearchExtension()) }
