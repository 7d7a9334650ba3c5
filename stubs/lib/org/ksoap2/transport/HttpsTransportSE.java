/*
 * Stand-in for the ksoap2 library (org.ksoap2.transport.HttpsTransportSE), written for this project
 * from its one caller (server/BaseServer, https branch): the same SOAP call as HttpTransportSE,
 * to https://host:port/file over javax.net.ssl.HttpsURLConnection. getServiceConnection() gives the
 * connection the next call() uses, so the caller can set its SSL socket factory first.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpsTransportSE extends HttpTransportSE {

    private HttpsServiceConnectionSE serviceConnection;

    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }

    public HttpsServiceConnectionSE getServiceConnection() throws IOException {
        if (serviceConnection == null) {
            serviceConnection = new HttpsServiceConnectionSE(url);
        }
        return serviceConnection;
    }

    /** A connection serves one call; the next call opens a new one. */
    @Override
    protected HttpURLConnection openConnection() throws IOException {
        HttpsServiceConnectionSE current = getServiceConnection();
        serviceConnection = null;
        return current.connection;
    }
}
