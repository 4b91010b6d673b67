package com.jetbrains.bigdatatools.azure

import com.jetbrains.bigdatatools.azure.common.auth.BdtAzureAccountAuth
import com.jetbrains.bigdatatools.azure.common.auth.persistent.BdtAzureState
import com.jetbrains.bigdatatools.common.rfs.exception.RfsAuthRequiredError
import com.microsoft.azure.toolkit.lib.auth.AuthConfiguration
import com.microsoft.azure.toolkit.lib.auth.AuthType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The Azure account sign-in status: the host has no Azure sign-in, so only the cached choice and its reset show. */
class AzureAccountAuthTest {
  @Test
  fun statusComesFromTheCachedSignInChoiceAndAFailedLoginClearsIt() {
    val auth = BdtAzureAccountAuth.getInstance()
    val notSignedIn = auth.getStatus()
    assertFalse(notSignedIn.isLoggedIn)
    assertTrue("Not signed in" in notSignedIn.msg, notSignedIn.msg)

    BdtAzureState.cacheAuthConfiguration(AuthConfiguration(AuthType.DEVICE_CODE).apply {
      username = "dev@example.org"
      selectedSubscriptions = listOf("sub-1")
    })
    assertEquals(AuthType.DEVICE_CODE, BdtAzureState.loadAuthConfigurationCache()!!.type)
    val ready = auth.getStatus()
    assertTrue(ready.isLoggedIn)
    assertTrue("dev@example.org" in ready.msg && "sub-1" in ready.msg, ready.msg)

    // A background login (not started by the user) needs the user; the failure drops the cached choice.
    BdtAzureState.invalidateCacheAuthConfiguration()
    assertFailsWith<RfsAuthRequiredError> { auth.login(null, false) {} }
    BdtAzureState.cacheAuthConfiguration(AuthConfiguration(AuthType.AZURE_CLI))
    val error = assertFailsWith<IllegalStateException> { auth.login(null, false) {} }
    assertTrue("Not signed in" in error.message!!, error.message)
    assertNull(BdtAzureState.loadAuthConfigurationCache())
  }
}
