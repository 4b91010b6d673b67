/*
 * Asks ZtoolsInstanceController about Spark interpreters that differ only in their dependency
 * strings, and checks hasRequiredZeppelinVersion and canBeUpgraded together for each one. The
 * ZTools artifact is recognised both as a coordinate and as a jar path. An older patch passes the
 * version check and can be upgraded, 0.0.13 passes without an upgrade, and a missing artifact or a
 * version word fails both checks.
 */
package com.intellij.bigdatatools.zeppelin.ztools

import com.google.gson.JsonObject
import com.intellij.bigdatatools.zeppelin.models.interpreter.InterpreterSettings
import com.intellij.bigdatatools.zeppelin.models.interpreter.ZepDependency
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Which Spark interpreters the ZTools offers name: the ones whose ZTools library is missing, too old or only behind. */
class ZtoolsVersionRulesTest {
  /**
   * Passes the same spark string for the first three arguments, READY as the state and empty
   * properties. Each argument string becomes one ZepDependency, so a call with no arguments gives
   * an interpreter with no dependencies.
   */
  private fun spark(vararg dependencies: String) =
    InterpreterSettings("spark", "spark", "spark", "READY", JsonObject(), dependencies.map { ZepDependency(it) })

  @Test
  fun requiredAndRecommendedVersions() {
    // The ZTools coordinate comes second, after an unrelated artifact, so it is found anywhere in
    // the list. Version 0.0.12 is below 0.0.13, so it counts as installed and can still be
    // upgraded.
    val olderPatch = spark("org.apache:other:1.0.0", "org.jetbrains.ztools:ztools-spark-all:0.0.12")
    assertTrue(ZtoolsInstanceController.hasRequiredZeppelinVersion(olderPatch))
    assertTrue(ZtoolsInstanceController.canBeUpgraded(olderPatch))

    // Only a file path is given here, and the version is taken from the jar name. With 0.0.13
    // nothing is offered as an upgrade.
    val currentJar = spark("/libs/ztools-spark-all-0.0.13.jar")
    assertTrue(ZtoolsInstanceController.hasRequiredZeppelinVersion(currentJar))
    assertFalse(ZtoolsInstanceController.canBeUpgraded(currentJar))

    // No dependency at all, and a coordinate whose version is the word latest, both fail the
    // version check. Neither is offered an upgrade.
    for (none in listOf(spark(), spark("org.jetbrains.ztools:ztools-spark-all:latest"))) {
      assertFalse(ZtoolsInstanceController.hasRequiredZeppelinVersion(none))
      assertFalse(ZtoolsInstanceController.canBeUpgraded(none))
    }
  }
}
