/*
 * Stand-in for the ksoap2 library (org.ksoap2.transport.HttpsServiceConnectionSE), written for
 * this project from its one caller (server/BaseServer): the https connection of an
 * HttpsTransportSE, on which the caller sets the SSL socket factory.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsServiceConnectionSE {

    final HttpsURLConnection connection;

    /**
     * This is built from a URL here; ksoap2's public constructor takes host, port, file and
     * timeout.
     */
    HttpsServiceConnectionSE(String url) throws IOException {
        connection = (HttpsURLConnection) new URL(url).openConnection();
    }

    public void setSSLSocketFactory(SSLSocketFactory sf) {
        connection.setSSLSocketFactory(sf);
    }
}
