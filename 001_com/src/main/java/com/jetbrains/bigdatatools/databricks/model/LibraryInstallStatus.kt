package com.jetbrains.bigdatatools.databricks.model

/**
 * Constants are matched by name against the JSON status text, so renaming one breaks parsing of
 * that status. FAILED details arrive in LibraryFullStatus.messages.
 */
enum class LibraryInstallStatus {
  PENDING, // – No action has yet occurred on this library.
  RESOLVING, // – Metadata necessary to install this library is being retrieved from the provided repository.
  INSTALLING, // – The library is actively being installed, either by adding resources to Spark or executing system commands inside the Spark nodes.
  INSTALLED, // – The library has been successfully installed and is ready for use.
  SKIPPED, // – Installation was skipped due to Databricks Runtime’s built-in library support.
  FAILED, // – Some step in installation failed. More information can be found in the messages field.
  UNINSTALL_ON_RESTART // – A request to uninstall the library has been received and will be processed on next restart.
}
