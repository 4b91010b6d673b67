package com.intellij.bigdatatools.visualization.inlays.pages

/** What a page of an output shows. */
enum class InlayPageContentType { TEXT, HTML, TABLE, CHART }
