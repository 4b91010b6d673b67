package org.jetbrains.hdfsplugin.utils

/**
 * Checks a new bucket name against the rules the storages share: 3-63 characters; lowercase letters, digits,
 * dots and dashes; a letter or digit at both ends; no empty dot-separated part; not an IP address.
 */
object BucketNameUtils {
  private val ipAddress = Regex("^\\d{1,3}(\\.\\d{1,3}){3}$")

  fun validateBucketName(name: String) {
    require(name.isNotBlank()) { "Bucket name must not be empty" }
    require(name.length in 3..63) { "Bucket name must be 3 to 63 characters long" }
    require(name.all { it in 'a'..'z' || it in '0'..'9' || it == '.' || it == '-' }) {
      "Bucket name may contain only lowercase letters, digits, dots and dashes"
    }
    require(name.first().isLetterOrDigit() && name.last().isLetterOrDigit()) { "Bucket name must start and end with a letter or digit" }
    require(!name.contains("..") && !name.contains(".-") && !name.contains("-.")) { "Bucket name parts between dots must not be empty or start or end with a dash" }
    require(!ipAddress.matches(name)) { "Bucket name must not look like an IP address" }
  }
}
