/*
 * Enables preemptive Basic proxy authentication on an OSS client. It reflectively reads the
 * client's private service client and that client's HTTP auth cache, then stores a Basic scheme
 * for the proxy host there. This lets requests through the proxy send credentials without first
 * waiting for a challenge.
 */
package org.com.jetbrains.bigdatatools.alibaba

import com.aliyun.oss.OSS
import com.aliyun.oss.OSSClient
import com.aliyun.oss.common.comm.DefaultServiceClient
import org.apache.http.HttpHost
import org.apache.http.client.AuthCache
import org.apache.http.impl.auth.BasicScheme
import org.apache.http.message.BasicHeader
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsProxySettings

object OssClientUtils {
  fun addPreemptiveProxyAuth(oss: OSS, proxySettings: AwsProxySettings?) {
    // A null proxySettings also returns here, since credentials is then null.
    if (proxySettings?.isPreemptiveBasicProxyAuth == false || proxySettings?.credentials == null)
      return

    // The OSS client does not expose its auth cache, so it is reached by reflection
    val ossServiceClientField = OSSClient::class.java.getDeclaredField("serviceClient");
    ossServiceClientField.isAccessible = true;
    val ossServiceClientAuthCacheField = DefaultServiceClient::class.java.getDeclaredField("authCache");
    ossServiceClientAuthCacheField.isAccessible = true;

    val proxyHost = HttpHost(proxySettings.host, proxySettings.port)
    val proxyAuth = BasicScheme()
    // A synthetic challenge primes the scheme as Basic with a realm before the scheme is cached.
    proxyAuth.processChallenge(BasicHeader("Proxy-Authenticate", "BASIC realm=default"))

    // oss must be an OSSClient, or Field.get throws. If the inner client or its cache has an
    // unexpected type, nothing is stored.
    val client = ossServiceClientField.get(oss) as? DefaultServiceClient ?: return
    val cache = ossServiceClientAuthCacheField.get(client) as? AuthCache ?: return
    cache.put(proxyHost, proxyAuth)
  }
}
