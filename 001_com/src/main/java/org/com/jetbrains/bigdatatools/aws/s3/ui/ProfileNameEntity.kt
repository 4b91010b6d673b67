/*
 * Wraps a profile id as a RenderableEntity with an optional title.
 */
package org.com.jetbrains.bigdatatools.aws.s3.ui

import com.jetbrains.bigdatatools.common.settings.components.RenderableEntity

data class ProfileNameEntity(override val id: String, override val title: String = "") : RenderableEntity
