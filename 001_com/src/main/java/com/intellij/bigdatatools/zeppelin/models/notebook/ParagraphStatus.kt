package com.intellij.bigdatatools.zeppelin.models.notebook

/**
 * READY is the initial status; FINISHED, ABORT and ERROR each mean execution has stopped.
 */
enum class ParagraphStatus {
  /** The paragraph is just created or reloaded and there are no status yet for this paragraph.  */
  READY,

  /** The paragraph is accepted by Zeppelin and waiting its turn to be submitted to interpreter.  */
  PENDING,

  /** The paragraph is submitted to interpreter.  */
  RUNNING,

  /** The paragraph execution is finished.  */
  FINISHED,

  /** Paragraph execution is aborted.  */
  ABORT,

  /** Paragraph execution resulted in an error.  */
  ERROR
}
