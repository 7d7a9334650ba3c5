/*
 * Stand-in for the ksoap2 library (org.ksoap2.serialization.SoapPrimitive), written for this
 * project from its callers: a text element of a SOAP reply. Every caller reads it with toString(),
 * which gives the element's text (entities already decoded).
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    /**
     * Only the text is kept; ksoap2's SoapPrimitive also holds a namespace and a name.
     */
    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
