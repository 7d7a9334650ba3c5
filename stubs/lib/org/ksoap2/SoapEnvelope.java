/*
 * Stand-in for the ksoap2 library (org.ksoap2.SoapEnvelope), written for this project from its
 * callers (server/BaseServer, server/RxKsoapServer, com/ab/soap/AbSoapClient). A SOAP 1.1
 * envelope: writes the request around bodyOut and reads the reply's Body into bodyIn.
 */
package org.ksoap2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version the callers ask for (RxKsoapServer passes the literal 110). */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public int version;
    /** The request body, a SoapObject holding the method's namespace, name and properties. */
    public Object bodyOut;
    /** The reply body after a call: the Body's first element, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        // The version is only stored here: the Envelope namespace is always SOAP 1.1, whereas
        // ksoap2 uses the SOAP 1.2 namespace when given VER12.
        this.version = version;
    }

    /** The request document as the transports send it (UTF-8). */
    public byte[] createRequestData() {
        // ksoap2 builds the request bytes in its transport from the envelope's
        // write(XmlSerializer); this stub builds them in the envelope itself.
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // Only the i and v prefixes are declared; ksoap2 also declares d (XML Schema) and c (SOAP
        // encoding).
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header />");
        sb.append("<v:Body>");
        writeBody(sb);
        sb.append("</v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads a reply envelope; a Fault in the Body is kept in bodyIn as a SoapFault. */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // errors are thrown below, not printed by the parser
            builder.setErrorHandler(new DefaultHandler());
            doc = builder.parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new XmlPullParserException("bad SOAP reply: " + e.getMessage());
        }
        Element envelope = doc.getDocumentElement();
        if (envelope == null || !"Envelope".equals(localName(envelope))) {
            throw new XmlPullParserException("no SOAP Envelope in the reply");
        }
        Element body = null;
        for (Element e = firstElement(envelope); e != null; e = nextElement(e)) {
            if ("Body".equals(localName(e))) {
                body = e;
                break;
            }
        }
        if (body == null) {
            throw new XmlPullParserException("no SOAP Body in the reply");
        }
        Element first = firstElement(body);
        if (first != null && "Fault".equals(localName(first))) {
            bodyIn = new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
        } else {
            bodyIn = parseBody(first);
        }
    }

    /** Writes the content of the Body element. */
    protected abstract void writeBody(StringBuilder out);

    /** Turns the Body's first element (null when the Body is empty) into bodyIn. */
    protected abstract Object parseBody(Element first);

    protected static String localName(Node node) {
        String name = node.getLocalName();
        return name != null ? name : node.getNodeName();
    }

    protected static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    protected static Element nextElement(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        for (Element e = firstElement(parent); e != null; e = nextElement(e)) {
            if (name.equals(localName(e))) {
                return e.getTextContent();
            }
        }
        return null;
    }
}
