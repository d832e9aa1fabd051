// Stand-in for the ksoap2 client library (org.ksoap2), which no registry here serves: only what the app calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Posts the envelope to the URL over the JDK's HttpURLConnection, so the standard http.proxyHost/http.proxyPort apply. */
public class HttpTransportSE {
    final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.createRequestData());
        }
        try (InputStream in = connection.getInputStream()) {
            envelope.parse(in);
        } finally {
            connection.disconnect();
        }
    }
}
