/*
 * Lets copy and move code refer to RemoteFsMoveTask by the name RfsCopyMoveTask.
 */
package com.jetbrains.bigdatatools.common.rfs.driver.task

typealias RfsCopyMoveTask = RemoteFsMoveTask
