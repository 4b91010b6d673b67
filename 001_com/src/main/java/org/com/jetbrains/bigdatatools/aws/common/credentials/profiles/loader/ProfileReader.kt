package org.com.jetbrains.bigdatatools.aws.common.credentials.profiles.loader

import org.com.jetbrains.bigdatatools.aws.common.credentials.profiles.ProfileCredentialProviderFactory

object ProfileReader {
  /**
   * Profile names of the config and credentials files (null: the SDK's default file), sorted.
   */
  fun getProfilesNames(configFile: String?, credentialsFile: String?): List<String> =
    ProfileCredentialProviderFactory.profileFile(configFile, credentialsFile).profiles().keys.sorted()
}
