/*
 * Note dependency given by coordinates and an optional, nullable repository.
 */
package com.intellij.bigdatatools.zeppelin.dependency.model

data class PyPiNoteDependency(val coords: String, val repo: String?) : NoteDependency
