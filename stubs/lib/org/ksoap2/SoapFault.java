/*
 * Stand-in for the ksoap2 library (org.ksoap2.SoapFault), written for this project from its
 * callers: a SOAP Fault in a reply, thrown by SoapSerializationEnvelope.getResponse(). It is an
 * IOException, so RxKsoapServer's "throws IOException" covers it.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    /**
     * These are private here; in ksoap2, faultcode and faultstring are public fields.
     */
    private final String faultcode;
    private final String faultstring;

    SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() {
        return faultstring != null ? faultstring : faultcode;
    }
}
