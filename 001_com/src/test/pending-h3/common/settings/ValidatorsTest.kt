package com.jetbrains.bigdatatools.common.settings

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class ValidatorsTest {
  @Test
  fun notEmptyAcceptsTextAndRejectsBlank() {
    assertNull(notEmptyError("host", null))
    assertNotNull(notEmptyError("  ", null))
    assertNotNull(notEmptyError("", "Name"))
  }

  @Test
  fun portAcceptsRangeAndRejectsOthers() {
    assertNull(portError("8080"))
    assertNotNull(portError("70000"))
    assertNotNull(portError("http"))
  }

  @Test
  fun numberOrEmpty() {
    assertNull(numberOrEmptyError(""))
    assertNull(numberOrEmptyError("30"))
    assertNotNull(numberOrEmptyError("3O"))
  }

  @Test
  fun emptyOrExistingFile() {
    val file = Files.createTempFile("bdt", ".conf")
    assertNull(emptyOrFileExistError("", false))
    assertNull(emptyOrFileExistError(file.toString(), false))
    assertNotNull(emptyOrFileExistError(file.toString(), true))
    assertNotNull(emptyOrFileExistError(file.resolveSibling("missing-bdt.conf").toString(), false))
  }
}
