/*
 * Adds, to a UI DSL cell holding a path field, a check that the text is blank or names an existing
 * file (or a directory, when directory is true).
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.Cell

fun Cell<TextFieldWithBrowseButton>.withEmptyOrFileExistValidator(uiDisposable: Disposable, directory: Boolean): Cell<TextFieldWithBrowseButton> =
  also { component.textField.withValidator(uiDisposable) { emptyOrFileExistError(it, directory) } }
