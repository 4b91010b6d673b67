package com.jetbrains.spark.submit.run.ssh.upload

import com.intellij.execution.BeforeRunTask

/** Uploads the configuration's local files (type UPLOAD) to its target directory before an SSH run. */
class UploadBeforeRunTask : BeforeRunTask<UploadBeforeRunTask>(UploadBeforeRunTaskProvider.ID)
