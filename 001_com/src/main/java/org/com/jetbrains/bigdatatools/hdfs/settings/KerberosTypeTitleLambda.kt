package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.jvm.internal.Lambda
import org.jetbrains.hdfsplugin.hdfs.settings.model.HdfsKerberosType

// Maps a kerberos type id to its title, falling back to the keytab type's title.
internal object KerberosTypeTitleLambda : Lambda<String?>(1), Function1<String, String?> {
  override fun invoke(p1: String): String? {
    // An id matching no type yields the KEYTAB title rather than null.
    return HdfsKerberosType.values().firstOrNull { it.id == p1 }?.title ?: HdfsKerberosType.KEYTAB.title
  }
}
