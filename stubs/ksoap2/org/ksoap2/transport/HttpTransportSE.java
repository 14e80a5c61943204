// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: POSTs the envelope's SOAP 1.1 request
// to the URL over HttpURLConnection and hands the answer to the envelope. An HTTP error status or a
// SOAP Fault is thrown as an IOException. Only what Connectivity uses.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] body = envelope.toRequestBytes();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            con.setRequestProperty("Accept", "text/xml");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body);
            }
            int status = con.getResponseCode();
            if (status >= 200 && status < 300) {
                String fault;
                try (InputStream in = con.getInputStream()) {
                    fault = envelope.readResponse(in);
                }
                if (fault != null) {
                    throw new IOException(fault);
                }
                return;
            }
            String fault = null;
            InputStream err = con.getErrorStream();
            if (err != null) {
                try (InputStream in = err) {
                    fault = envelope.readResponse(in);
                } catch (IOException notSoap) {
                    // no SOAP envelope in the error body: report the status
                }
            }
            if (fault == null) {
                String msg = con.getResponseMessage();
                fault = "HTTP " + status + (msg == null ? "" : " " + msg);
            }
            throw new IOException(fault);
        } finally {
            con.disconnect();
        }
    }
}
