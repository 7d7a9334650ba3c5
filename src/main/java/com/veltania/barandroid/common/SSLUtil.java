/*
 * Turns one X.509 certificate stream into a TLS socket factory. The certificate is parsed and
 * placed alone in an empty in-memory key store. That store backs the trust managers of a new
 * SSLContext, whose socket factory is returned.
 */
package com.veltania.barandroid.common;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS 证书
 */
public class SSLUtil {

    /**
     * 用证书（X.509）生成只信任该证书的 SSLSocketFactory，读完后关闭输入流
     */
    public static SSLSocketFactory getSSLSocketFactory(InputStream certificate) throws Exception {
        Certificate ca;
        try {
            ca = CertificateFactory.getInstance("X.509").generateCertificate(certificate);
        } finally {
            certificate.close();
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store. It must be loaded before
        // setCertificateEntry, or the key store rejects the entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random uses the
        // default source.
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}
