/*
 * Declares an empty marker interface, with no members to implement.
 */
package com.jetbrains.bigdatatools.common.table.editor

interface NotebookProviderMarker
