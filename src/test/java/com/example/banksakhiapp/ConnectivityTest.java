/*
 * Tests Connectivity's static calls against the service from AppTestBase and against a local HTTP
 * server. The first test checks the shape of each answer: rows joined by ':::' and columns by
 * '__', the one-row and one-value forms, empty strings when nothing matches, and the affected-row
 * count or error text returned by saves. The other two check the SOAP request format, that a SOAP
 * fault's text comes back as the answer, and what the calls give when nothing is listening.
 */
package com.example.banksakhiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConnectivityTest extends AppTestBase
{
    @Test
    public void eachCallAnswersAsTheServiceDoes() throws Exception
    {
        places();
        sql("insert into m_district(DISTRICT_ID,DISTRICT_NAME) values(?,?)", "102", "Gaya");
        String all = "select DISTRICT_ID,DISTRICT_NAME from m_district order by DISTRICT_ID";
        // The _sql and _orcl variants give the same text for the same query.
        assertEquals("101__Patna:::102__Gaya", Connectivity.get_records_sql(all));
        assertEquals("101__Patna:::102__Gaya", Connectivity.get_records_orcl(all));
        assertEquals("101__Patna", Connectivity.get_one_row_sql(all));
        assertEquals("101__Patna", Connectivity.get_one_row_orcl(all));
        assertEquals("101", Connectivity.find_one_record_sql(all));
        assertEquals("101", Connectivity.find_one_record_orcl(all));
        // No matching row gives an empty string, not null, for both the one-row and one-value
        // calls.
        assertEquals("", Connectivity.get_one_row_sql("select * from m_district where DISTRICT_ID='999'"));
        assertEquals("", Connectivity.find_one_record_sql("select DISTRICT_NAME from m_district where DISTRICT_ID='999'"));

        // A save returns the affected-row count as text: 2 when both districts change, 1 for the
        // single parameterised update.
        assertEquals("2", Connectivity.save_record_sql("update m_district set DISTRICT_NAME=DISTRICT_NAME+' '"));
        // Devanagari text and the XML-special '&' and '<' must survive the round trip through the
        // SOAP body.
        assertEquals("1", Connectivity.save_record_sql("update m_district set DISTRICT_NAME=? where DISTRICT_ID=?", "नालंदा & <Co>", "102"));
        assertEquals("नालंदा & <Co>", Connectivity.find_one_record_sql("select DISTRICT_NAME from m_district where DISTRICT_ID='102'"));
        // A failing statement returns the database's error text instead of throwing.
        assertTrue(Connectivity.save_record_sql("update no_such_table set x=1").toUpperCase().contains("NO_SUCH_TABLE"));
        assertEquals(1, Connectivity.check_db_connectivity());
    }

    @Test
    public void requestsAreSoapAndFaultsAreShown() throws Exception
    {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system choose a free port. Every request is recorded and answered with a
        // SOAP fault and status 500.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestHeaders().getFirst("SOAPAction") + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] fault = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                    + "<faultcode>soap:Server</faultcode><faultstring>Timeout expired</faultstring></soap:Fault></soap:Body></soap:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, fault.length);
            ex.getResponseBody().write(fault);
            ex.close();
        });
        server.start();
        try
        {
            Connectivity.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/webservice.asmx";
            assertTrue(Connectivity.get_records_sql("select 1").contains("Timeout expired"));
        }
        finally
        {
            server.stop(0);
        }
        // The SOAPAction header names the operation in quotes, and the body wraps the query in a
        // qry element inside the operation's element.
        assertTrue(seen.get(0), seen.get(0).startsWith("\"http://webservice.example/get_all_records_sql\""));
        assertTrue(seen.get(0), seen.get(0).contains("<get_all_records_sql xmlns=\"http://webservice.example/\"><qry>select 1</qry>"));
    }

    @Test
    public void noServiceNoAnswer()
    {
        // Nothing is expected to listen on port 1. The connectivity check then gives 0, the
        // one-value call an empty string, and the list call the exception text, whose class is in
        // java.net.
        Connectivity.URL = "http://127.0.0.1:1/webservice.asmx";
        assertEquals(0, Connectivity.check_db_connectivity());
        assertEquals("", Connectivity.find_one_record_sql("select 1"));
        assertTrue(Connectivity.get_records_sql("select 1").startsWith("java.net."));
    }
}
