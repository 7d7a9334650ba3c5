/*
 * Stand-in for the ksoap2 library (org.ksoap2.serialization.MarshalBase64), written for this
 * project from its one caller (server/BaseServer, https branch): once registered on an envelope,
 * byte[] property values are written as base64 text.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
        // This only sets a flag; ksoap2 maps base64Binary to byte[] here, which also covers
        // reading replies.
        envelope.base64 = true;
    }
}
