package com.example.banksakhiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectivityTest extends AppTestBase
{
    @Test
    public void eachCallAnswersAsTheServiceDoes() throws Exception
    {
        places();
        sql("insert into m_district(DISTRICT_ID,DISTRICT_NAME) values(?,?)", "102", "Gaya");
        String all = "select DISTRICT_ID,DISTRICT_NAME from m_district order by DISTRICT_ID";
        assertEquals("101__Patna:::102__Gaya", Connectivity.get_records_sql(all));
        assertEquals("101__Patna:::102__Gaya", Connectivity.get_records_orcl(all));
        assertEquals("101__Patna", Connectivity.get_one_row_sql(all));
        assertEquals("101__Patna", Connectivity.get_one_row_orcl(all));
        assertEquals("101", Connectivity.find_one_record_sql(all));
        assertEquals("101", Connectivity.find_one_record_orcl(all));
        assertEquals("", Connectivity.get_one_row_sql("select * from m_district where DISTRICT_ID='999'"));
        assertEquals("", Connectivity.find_one_record_sql("select DISTRICT_NAME from m_district where DISTRICT_ID='999'"));

        assertEquals("2", Connectivity.save_record_sql("update m_district set DISTRICT_NAME=DISTRICT_NAME+' '"));
        assertEquals("1", Connectivity.save_record_sql("update m_district set DISTRICT_NAME=? where DISTRICT_ID=?", "Nalanda", "102"));
        assertEquals("Nalanda", value("select DISTRICT_NAME from m_district where DISTRICT_ID='102'"));
        assertTrue(Connectivity.save_record_sql("update no_such_table set x=1").toUpperCase().contains("NO_SUCH_TABLE"));
        assertEquals(1, Connectivity.check_db_connectivity());
    }

    @Test
    public void noServiceNoAnswer()
    {
        Connectivity.URL = "http://127.0.0.1:1/webservice.asmx";
        assertEquals(0, Connectivity.check_db_connectivity());
        assertEquals("", Connectivity.find_one_record_sql("select 1"));
        assertTrue(Connectivity.get_records_sql("select 1").startsWith("java.net."));
    }
}
