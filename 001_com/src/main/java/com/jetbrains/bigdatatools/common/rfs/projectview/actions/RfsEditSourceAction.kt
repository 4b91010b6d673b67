/*
 * Defines a view action by subclassing RfsViewActionBase with the flag true.
 */
package com.jetbrains.bigdatatools.common.rfs.projectview.actions

class RfsEditSourceAction : RfsViewActionBase(true)
