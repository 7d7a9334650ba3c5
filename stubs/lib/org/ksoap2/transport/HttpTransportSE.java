/*
 * Stand-in for the ksoap2 library (org.ksoap2.transport.HttpTransportSE), written for this project
 * from its callers (server/BaseServer, server/RxKsoapServer, com/ab/soap/AbSoapClient): POSTs the
 * envelope to the URL over java.net.HttpURLConnection (Content-Type text/xml;charset=utf-8 and a
 * SOAPAction header) and reads the reply into the envelope. The timeout applies to connecting and
 * to reading.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    /** Used when the caller gives no timeout (AbSoapClient). */
    private static final int DEFAULT_TIMEOUT = 20 * 1000;

    protected final String url;
    protected final int timeout;

    public HttpTransportSE(String url) {
        this(url, DEFAULT_TIMEOUT);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** A URL without a scheme fails here with a MalformedURLException. */
    protected HttpURLConnection openConnection() throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    /**
     * Sends the envelope's request and reads the reply into envelope.bodyIn. A null soapAction is
     * sent as "" (an empty quoted action). An HTTP error whose body is a SOAP envelope (a Fault)
     * is read like any reply; any other HTTP error is an IOException.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        envelope.bodyIn = null;
        byte[] request = envelope.createRequestData();
        HttpURLConnection connection = openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // This is always text/xml; ksoap2 sends application/soap+xml when the envelope is
            // VER12.
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 400) {
                InputStream in = connection.getInputStream();
                try {
                    envelope.parseResponse(in);
                } finally {
                    in.close();
                }
                return;
            }
            InputStream err = connection.getErrorStream();
            if (err == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            byte[] body;
            try {
                body = readAll(err);
            } finally {
                err.close();
            }
            try {
                envelope.parseResponse(new ByteArrayInputStream(body));
            } catch (XmlPullParserException e) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
