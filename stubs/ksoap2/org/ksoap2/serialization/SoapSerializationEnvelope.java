// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the SOAP 1.1
// request for the SoapObject set with setOutputSoapObject and reads the answer back; getResponse()
// gives the result element's text. Only what Connectivity uses, plus the two methods that
// org.ksoap2.transport.HttpTransportSE calls (toRequestBytes, readResponse).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SoapSerializationEnvelope {
    private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    /** .NET style: the properties are written in the method's namespace. */
    public boolean dotNet;

    private SoapObject request;
    private SoapPrimitive response;

    /** version: SoapEnvelope.VER11; SOAP 1.1 is what is written whatever it is. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        this.request = (SoapObject) soapObject;
    }

    /** The text of the first child element of the Body's first element; null when there is none. */
    public Object getResponse() {
        return response;
    }

    /** The request as UTF-8 bytes (called by HttpTransportSE). */
    public byte[] toRequestBytes() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV_NS)
          .append("\" xmlns:xsi=\"").append(XSI_NS).append("\"><soap:Body>");
        if (request != null) {
            String ns = request.namespace == null ? "" : request.namespace;
            String method = dotNet ? request.name : "n0:" + request.name;
            sb.append('<').append(method);
            sb.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(ns)).append("\">");
            for (int i = 0; i < request.propertyNames.size(); i++) {
                String name = request.propertyNames.get(i);
                Object value = request.propertyValues.get(i);
                if (value == null) {
                    sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
                } else {
                    sb.append('<').append(name).append('>').append(escape(value.toString()))
                      .append("</").append(name).append('>');
                }
            }
            sb.append("</").append(method).append('>');
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads an answer envelope (called by HttpTransportSE): returns the fault's text when the Body
     * holds a SOAP Fault, else null; throws IOException when the answer is no SOAP envelope.
     */
    public String readResponse(InputStream in) throws IOException {
        response = null;
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // fail quietly, no printing to stderr
            doc = builder.parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Unreadable SOAP answer: " + e.getMessage(), e);
        }
        Element body = null;
        for (Element e = firstElement(doc.getDocumentElement()); e != null; e = nextElement(e)) {
            if ("Body".equals(e.getLocalName())) {
                body = e;
                break;
            }
        }
        if (body == null) {
            throw new IOException("SOAP answer without a Body");
        }
        Element first = firstElement(body);
        if (first == null) {
            return null;
        }
        if ("Fault".equals(first.getLocalName()) && ENV_NS.equals(first.getNamespaceURI())) {
            String text = childText(first, "faultstring");
            if (text == null || text.isEmpty()) {
                text = childText(first, "faultcode");
            }
            return text == null || text.isEmpty() ? "SOAP Fault" : text;
        }
        Element result = firstElement(first);
        if (result != null) {
            response = new SoapPrimitive(result.getTextContent());
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        for (Element e = firstElement(parent); e != null; e = nextElement(e)) {
            String n = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
            if (localName.equals(n)) {
                return e.getTextContent();
            }
        }
        return null;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element nextElement(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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
}
