/*
 * Outcome of a save: success with file status, cancel, or error.
 */
package com.jetbrains.bigdatatools.rfs.ui

sealed class RfsFileSavingWrapper
