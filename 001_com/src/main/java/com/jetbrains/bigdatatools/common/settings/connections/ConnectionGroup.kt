/*
 * Names one node of the connection tree by id, label and icon and links to a parent by id;
 * subclasses may hide it or mark it transient.
 */
package com.jetbrains.bigdatatools.common.settings.connections

import javax.swing.Icon

open class ConnectionGroup(groupId: String, groupName: String, groupIcon: Icon?, val parentGroupId: String? = null) {
  val id: String = groupId
  val name: String = groupName
  val icon: Icon? = groupIcon

  open val isVisible: Boolean
    get() = true

  open val isTransient: Boolean
    get() = false

  override fun toString(): String = name
}
