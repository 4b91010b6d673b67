/*
 * Unit-checks the settings validators, which return null for valid input and an error message
 * otherwise, plus withValidator, which ties a validator to a text field so that its validation
 * info follows the field's text.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBTextField
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class ValidatorsTest {
  @Test
  fun `not empty accepts text and rejects blank`() {
    assertNull(notEmptyError("host", null))
    // Whitespace alone counts as empty, and given a field name such as "Name" the message names
    // it.
    assertNotNull(notEmptyError("  ", null))
    assertEquals("Name must not be empty", notEmptyError("", "Name"))
  }

  @Test
  fun `port accepts the range and rejects others`() {
    assertNull(portError("8080"))
    // 70000 lies above 65535, the highest TCP port, and "http" is not a number, so both are
    // rejected.
    assertNotNull(portError("70000"))
    assertNotNull(portError("http"))
  }

  @Test
  fun `number or empty`() {
    assertNull(numberOrEmptyError(""))
    assertNull(numberOrEmptyError("30"))
    // "3O" ends in a letter O, not a zero, so it is not a number.
    assertNotNull(numberOrEmptyError("3O"))
  }

  @Test
  fun `empty or existing file`() {
    val file = Files.createTempFile("bdt", ".conf")
    assertNull(emptyOrFileExistError("", false))
    assertNull(emptyOrFileExistError(file.toString(), false))
    // With the flag set, the same existing file is rejected, while without it an existing file
    // passes and a missing one fails.
    assertNotNull(emptyOrFileExistError(file.toString(), true))
    assertNotNull(emptyOrFileExistError(file.resolveSibling("missing-bdt.conf").toString(), false))
  }

  @Test
  fun `validator on a text field follows its text`() {
    val disposable = Disposer.newDisposable()
    try {
      val field = JBTextField()
      // The validator lives until the disposable is disposed, which the finally block does even if
      // an assertion fails.
      field.withValidator(disposable) { portError(it) }
      field.text = "http"
      assertNotNull(field.validationInfo)
      field.text = "8080"
      assertNull(field.validationInfo)
    }
    finally {
      Disposer.dispose(disposable)
    }
  }
}
