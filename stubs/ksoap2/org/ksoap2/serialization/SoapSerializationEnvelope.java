// Stand-in for the ksoap2 client library (org.ksoap2), which no registry here serves: only what the app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Writes the request as a SOAP 1.1 envelope and reads the answer's result element into a SoapObject. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the parameters take the method's namespace. */
    public boolean dotNet;
    SoapObject bodyOut;
    SoapObject response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The method's result element, its child elements' texts as properties; null when the answer has none. */
    public Object getResponse() {
        return response;
    }

    public byte[] createRequestData() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>");
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.names.size(); i++) {
            String name = bodyOut.names.get(i);
            xml.append('<').append(name).append('>').append(escape("" + bodyOut.values.get(i))).append("</").append(name).append('>');
        }
        xml.append("</").append(tag).append("></v:Body></v:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    public void parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
            Element answer = firstElement(body);
            // A fault here becomes a plain IOException. ksoap2 instead throws SoapFault, an
            // IOException subclass carrying the fault's code and string.
            if (answer == null || answer.getLocalName().equals("Fault"))
                throw new IOException("SOAP fault: " + (answer == null ? "empty body" : answer.getTextContent()));
            Element result = firstElement(answer);
            response = null;
            if (result != null) {
                // Each child's text is kept as a plain String in this stub, whereas ksoap2 gives
                // SoapPrimitive values for simple elements.
                response = new SoapObject(result.getNamespaceURI(), result.getLocalName());
                for (Element row = firstElement(result); row != null; row = next(row))
                    response.addProperty(row.getLocalName(), row.getTextContent());
            }
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    static Element firstElement(Node parent) {
        Node n = parent == null ? null : parent.getFirstChild();
        while (n != null && !(n instanceof Element)) n = n.getNextSibling();
        return (Element) n;
    }

    static Element next(Node node) {
        Node n = node.getNextSibling();
        while (n != null && !(n instanceof Element)) n = n.getNextSibling();
        return (Element) n;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
