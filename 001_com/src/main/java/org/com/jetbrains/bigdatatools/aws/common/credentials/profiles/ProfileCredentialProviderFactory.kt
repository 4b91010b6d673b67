package org.com.jetbrains.bigdatatools.aws.common.credentials.profiles

import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider
import software.amazon.awssdk.auth.credentials.ProfileCredentialsProvider
import software.amazon.awssdk.profiles.ProfileFile

/**
 * Keeps one credentials provider per profile and pair of profile files, so resolved (e.g. assumed-role) credentials
 * are reused until the cache is cleared. A blank or null path means the SDK's default file.
 */
class ProfileCredentialProviderFactory {
  private val providers = ConcurrentHashMap<Triple<String, String?, String?>, ProfileCredentialsProvider>()

  fun getOrCreate(profileName: String, configPath: String?, credentialsPath: String?): AwsCredentialsProvider =
    providers.computeIfAbsent(key(profileName, configPath, credentialsPath)) {
      ProfileCredentialsProvider.builder()
        .profileFile(profileFile(it.second, it.third))
        .profileName(profileName)
        .build()
    }

  fun isCached(profileName: String, configPath: String?, credentialsPath: String?): Boolean =
    providers.containsKey(key(profileName, configPath, credentialsPath))

  fun clearCache(profileName: String, configPath: String?, credentialsPath: String?) {
    providers.remove(key(profileName, configPath, credentialsPath))?.close()
  }

  private fun key(profileName: String, configPath: String?, credentialsPath: String?) =
    Triple(profileName, configPath?.takeIf { it.isNotBlank() }, credentialsPath?.takeIf { it.isNotBlank() })

  companion object {
    @JvmField
    val instance = ProfileCredentialProviderFactory()

    fun getInstance(): ProfileCredentialProviderFactory = instance

    /**
     * The config and credentials files merged as the SDK does; a null path takes the SDK's default location.
     */
    fun profileFile(configPath: String?, credentialsPath: String?): ProfileFile {
      val aggregator = ProfileFile.aggregator()
      if (configPath != null)
        aggregator.addFile(ProfileFile.builder().content(Path.of(configPath)).type(ProfileFile.Type.CONFIGURATION).build())
      if (credentialsPath != null)
        aggregator.addFile(ProfileFile.builder().content(Path.of(credentialsPath)).type(ProfileFile.Type.CREDENTIALS).build())
      if (configPath == null || credentialsPath == null) {
        val default = ProfileFile.defaultProfileFile()
        return if (configPath == null && credentialsPath == null) default else aggregator.addFile(default).build()
      }
      return aggregator.build()
    }
  }
}
