// Stand-in for the IDE's certificate manager: the JVM's trusted certificates.
package com.intellij.util.net.ssl

import javax.net.ssl.SSLContext

class CertificateManager {
  val sslContext: SSLContext get() = SSLContext.getDefault()

  companion object {
    private val instance = CertificateManager()

    @JvmStatic fun getInstance(): CertificateManager = instance
  }
}
