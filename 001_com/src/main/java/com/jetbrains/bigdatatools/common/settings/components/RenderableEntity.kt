/*
 * Something shown in the UI by a localized title, identified by id.
 */
package com.jetbrains.bigdatatools.common.settings.components

import org.jetbrains.annotations.Nls

interface RenderableEntity {
  val id: String

  @get:Nls
  val title: String
}
