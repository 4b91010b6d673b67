/*
 * Empty marker type shared by note dependency kinds such as PyPiNoteDependency.
 */
package com.intellij.bigdatatools.zeppelin.dependency.model

interface NoteDependency {
}
