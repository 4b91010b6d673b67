package com.jetbrains.bigdatatools.rfs.projectview.cutcopypaste

import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode

/**
 * Payload of [RfsNodeTransferable]: the transferred nodes and whether the sources are deleted after pasting.
 */
data class TransferableDescriptor(val data: List<DriverFileRfsTreeNode>, val deleteAfter: Boolean)
