package com.jetbrains.bigdatatools.rfs.driver

import java.io.InputStream
import java.io.OutputStream

interface FileInfo  {
  /**
   * Prefixing the driver's externalId keeps equal paths on different drivers from sharing an id.
   */
  val innerId: String
    get() = driver.externalId + path

  val externalPath: String

  val name: String
  val length: Long
  val modificationTime: Long
  val permission: FilePermission?
  val isDirectory: Boolean
  val isFile: Boolean

  val isCopySupport: Boolean

  /**
   * Return null only if we don't have information about accessing a file,
   * in case of no access or some errors return error message as a string
   */
  fun getOpenViewerError(): String? = null

  /**
   * By default only files report meta info support; directories return false unless overridden.
   */
  fun isMetaInfoSupport() = isFile
  val driver: Driver
  /**
   * Directory creation is reported as supported unless an implementation overrides this.
   */
  fun isMkDirSupport() = true

  /**
   *  If [overwrite] flag is set, we delete the file in [newPath] and create a new one
   */
  fun rename(newPath: RfsPath, overwrite: Boolean = true): Boolean

  /**
   * As with rename, overwrite defaults to true, so an existing target is replaced unless false is
   * passed.
   */
  fun renameAsync(newPath: RfsPath, overwrite: Boolean = true): RemoteFsTask

  fun deleteAsync(): RemoteFsTask


  fun delete():Boolean

  fun readStream(offset: Long): InputStream?

  fun writeStream(overwrite: Boolean): OutputStream?

  val moveOnDnd: Boolean

  /**
   * Copy single FileInfo to new path and driver
   * If overwrite is set to false, we return false if file [toPath] exists.
   * If overwrite is set to true, we rewrite the file
   */
  fun copy(toPath: RfsPath,  toDriver: Driver, overwrite: Boolean = true): Boolean

  /**
   * Copy single FileInfo to new path and driver async.
   * If overwrite is set to true, we rewrite the file
   */
  fun copyAsync(toPath: RfsPath, toDriver: Driver, overwrite: Boolean = true): RemoteFsTask?

  /**
   * Creates empty file. If exists - does nothing
   */
  fun touch()

  val path: RfsPath

  fun isSynthetic() : Boolean

  /**
   * Allows to paste fileInfoList into this fileInfo
   */
  fun isAllowedToPaste(fileInfos: List<FileInfo>): Boolean

  /**
   * @return existing name modified for the respective driver
   */
  fun nameForDriver(driver: Driver): String
}
