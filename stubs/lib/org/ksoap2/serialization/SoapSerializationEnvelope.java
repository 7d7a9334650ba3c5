/*
 * Stand-in for the ksoap2 library (org.ksoap2.serialization.SoapSerializationEnvelope), written
 * for this project from its callers (server/BaseServer, server/RxKsoapServer,
 * com/ab/soap/AbSoapClient). Writes the request SoapObject as the Body's method element with one
 * child per property (values XML-escaped as text), and reads the reply into SoapObject /
 * SoapPrimitive values for getResponse().
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Base64;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** When true the properties are written in the method's namespace; unqualified otherwise. */
    public boolean dotNet;
    /** Set by MarshalBase64.register: byte[] values may be written (as base64). */
    boolean base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The reply's result: the one child of the response element (a SoapPrimitive for text, a
     * SoapObject for an element), a Vector when there are several, null when there is none.
     * A SOAP Fault in the reply is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject response = (SoapObject) bodyIn;
        int count = response.getPropertyCount();
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            return response.getProperty(0);
        }
        Vector<Object> all = new Vector<Object>();
        for (int i = 0; i < count; i++) {
            all.add(response.getProperty(i));
        }
        return all;
    }

    @Override
    protected void writeBody(StringBuilder out) {
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject request = (SoapObject) bodyOut;
        String ns = request.getNamespace();
        if (ns == null || ns.length() == 0) {
            out.append('<').append(request.getName()).append('>');
            writeProperties(out, request);
            out.append("</").append(request.getName()).append('>');
        } else if (dotNet) {
            out.append('<').append(request.getName()).append(" xmlns=\"").append(escape(ns)).append("\">");
            writeProperties(out, request);
            out.append("</").append(request.getName()).append('>');
        } else {
            out.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(ns)).append("\">");
            writeProperties(out, request);
            out.append("</n0:").append(request.getName()).append('>');
        }
    }

    private void writeProperties(StringBuilder out, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                out.append('<').append(name).append(" i:nil=\"true\" />");
                continue;
            }
            // No type attribute is written: ksoap2 adds i:type (such as d:string) to each property
            // unless implicitTypes is set, and this stub has no implicitTypes.
            out.append('<').append(name).append('>');
            if (value instanceof SoapObject) {
                writeProperties(out, (SoapObject) value);
            } else if (value instanceof byte[]) {
                if (!base64) {
                    // ksoap2 reports a value it cannot write with a plain RuntimeException
                    // ("Cannot serialize: ..."); this is an IllegalArgumentException, which a
                    // catch of RuntimeException still takes.
                    throw new IllegalArgumentException("Cannot serialize byte[] without MarshalBase64");
                }
                out.append(Base64.getEncoder().encodeToString((byte[]) value));
            } else {
                // Any other object goes out as its String.valueOf text; ksoap2 writes only the
                // types it maps (such as String, Integer, Long, Boolean) this way and throws for
                // others, for example a Double without MarshalFloat.
                out.append(escape(String.valueOf(value)));
            }
            out.append("</").append(name).append('>');
        }
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The response element (the Body's first element) with its element children as properties. */
    @Override
    protected Object parseBody(Element first) {
        if (first == null) {
            return null;
        }
        return readObject(first);
    }

    private static SoapObject readObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
        for (Element child = firstElement(element); child != null; child = nextElement(child)) {
            object.addProperty(localName(child), read(child));
        }
        return object;
    }

    /** Text gives a SoapPrimitive; child elements, or no content at all, give a SoapObject. */
    private static Object read(Element element) {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        if (!element.hasChildNodes() || firstElement(element) != null) {
            return readObject(element);
        }
        StringBuilder text = new StringBuilder();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        return new SoapPrimitive(text.toString());
    }
}
