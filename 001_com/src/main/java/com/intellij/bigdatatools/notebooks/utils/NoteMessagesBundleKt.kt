package com.intellij.bigdatatools.notebooks.utils
