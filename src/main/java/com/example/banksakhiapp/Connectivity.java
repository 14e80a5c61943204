/*
 * Sends database queries as text to a SOAP 1.1 web service and returns the reply as a string for
 * the activities to parse. Each method repeats one pattern. It relaxes the thread policy, then
 * builds a request named after the server operation with the query in a "qry" property. It marks
 * the envelope for a .NET service and posts it to URL with the action NAMESPACE plus the operation
 * name. Then it reads the single primitive reply. No state is kept between calls beyond the two
 * shared static strings. The methods differ in operation name, in the extra values of
 * save_record_sql, and in what they return on failure.
 */
package com.example.banksakhiapp;

import android.os.StrictMode;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Connectivity
{
    /**
     * Endpoint for every call here; it is public and not final, so reassigning it redirects all
     * later calls from every method.
     */
    public static  String URL="http://203.0.113.10/BankSakhi_WEB_SERVICE/webservice.asmx";
    /**
     * Prefix of every SOAPAction and the request namespace; for example the action for
     * get_one_row_sql is NAMESPACE followed by "get_one_row_sql".
     */
    public static  String NAMESPACE="http://webservice.example/";

    /**
     * Calls get_all_records_orcl. It returns the reply text, or the literal "Null Response" when
     * the body holds no value. On any exception it returns an empty string, because the catch
     * block leaves res untouched.
     */
    public static String get_records_orcl(String qry)
    {
        String res = "";
        String SOAP_ACTION = NAMESPACE+"get_all_records_orcl";
        String METHOD_NAME ="get_all_records_orcl";

        // Replaces the calling thread's policy with one that permits everything, so the blocking
        // HTTP call below is not rejected when made on the UI thread, as after_login_page does
        // from onCreate. The relaxed policy stays on that thread after the method returns.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("qry", qry);

        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Switches ksoap2 to its .NET serialization mode, matching the .asmx service named in URL.
        env.dotNet = true;
        env.setOutputSoapObject(request);

        HttpTransportSE   trans = new HttpTransportSE(URL);

        try
        {
            trans.call(SOAP_ACTION, env);
            // The cast assumes one simple value; a complex reply raises ClassCastException, which
            // lands in the catch the same way a network error does.
            SoapPrimitive response = (SoapPrimitive) env.getResponse();

            if (response == null)
                res = "Null Response";
            else
                res = response.toString();
        }
        catch (Exception e)
        {

        }
        return res;
    }
    /**
     * Same exchange as get_records_orcl, against get_all_records_sql. A failure returns the
     * exception's toString text instead of an empty string, so callers receive the exception class
     * and message in place of data.
     */
    public static String get_records_sql(String qry)
    {

        String res = "";

        String SOAP_ACTION = NAMESPACE+"get_all_records_sql";
        String METHOD_NAME ="get_all_records_sql";

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        request.addProperty("qry", qry);

        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(request);

        HttpTransportSE trans = new HttpTransportSE(URL);

        try
        {
            trans.call(SOAP_ACTION, env);
            SoapPrimitive response=(SoapPrimitive)env.getResponse();

            if(response==null)
                res="Null Response";
            else
                res= response.toString();
        }
        catch (Exception ex)
        {
            res=""+ex;
        }
        return res;
    }
    /**
     * Sends a statement plus positional values to save_record_sql. The values become properties
     * p1, p2 and so on after qry; for example save_record_sql(q, "A", "7") sends qry=q, p1="A",
     * p2="7", and a call with no values sends qry alone. It returns the reply text, or the
     * exception text on failure.
     */
    public static String save_record_sql(String qry, String... params)
    {
        String res = "";

        String SOAP_ACTION = NAMESPACE+"save_record_sql";
        String METHOD_NAME ="save_record_sql";

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        request.addProperty("qry", qry);
        // values for the statement's ? marks, in order
        for (int i = 0; i < params.length; i++)
            request.addProperty("p" + (i + 1), params[i]);

        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(request);

        HttpTransportSE trans = new HttpTransportSE(URL);

        try
        {
            trans.call(SOAP_ACTION, env);
            SoapPrimitive response=(SoapPrimitive)env.getResponse();

            if(response==null)
                res="Null Response";
            else
                res= response.toString();
        }
        catch (Exception ex)
        {
            res=""+ex;
        }
        return res;
    }
    /**
     * Calls get_one_record_orcl. A failure is swallowed and yields an empty string, the same as a
     * reply of empty text.
     */
    public static String find_one_record_orcl(String qry)
    {
        String res = "";

        String SOAP_ACTION = NAMESPACE+"get_one_record_orcl";
        String METHOD_NAME ="get_one_record_orcl";

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        request.addProperty("qry", qry);

        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(request);

        HttpTransportSE trans = new HttpTransportSE(URL);

        try
        {
            trans.call(SOAP_ACTION, env);
            SoapPrimitive response=(SoapPrimitive)env.getResponse();

            if(response==null)
                res="Null Response";
            else
                res= response.toString();
        }
        catch (Exception ex)
        {

        }
        return res;
    }
    /**
     * Calls get_one_record_sql, used for single values such as the image column read by
     * after_login_page. Any exception yields an empty string, which callers detect by length.
     */
    public static String find_one_record_sql(String qry)
    {
        String res = "";

        String SOAP_ACTION = NAMESPACE+"get_one_record_sql";
        String METHOD_NAME ="get_one_record_sql";

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("qry", qry);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        env.dotNet = true;
        env.setOutputSoapObject(request);

        HttpTransportSE trans = new HttpTransportSE(URL);
        try
        {

            trans.call(SOAP_ACTION, env);
            SoapPrimitive response=(SoapPrimitive)env.getResponse();

            if(response==null)
                res="Null Response";
            else
                res= response.toString();
        }
        catch (Exception ex)
        {

        }
        return res;
    }
    /**
     * Calls get_one_row_orcl; a failure returns the exception text.
     */
    public static String get_one_row_orcl(String qry)
    {
        String res = "";

        String SOAP_ACTION = NAMESPACE+"get_one_row_orcl";
        String METHOD_NAME ="get_one_row_orcl";

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        request.addProperty("qry", qry);

        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(request);

        HttpTransportSE trans = new HttpTransportSE(URL);

        try
        {
            trans.call(SOAP_ACTION, env);
            SoapPrimitive response=(SoapPrimitive)env.getResponse();

            if(response==null)
                res="Null Response";
            else
                res= response.toString();
        }
        catch (Exception ex)
        {
            res=""+ex;
        }
        return res;
    }
    /**
     * Calls get_one_row_sql, which MainActivity uses for the version check; it expects the reply
     * as two fields joined by "__". A failure returns the exception text.
     */
    public static String get_one_row_sql(String qry)
    {
        String res = "";
        String SOAP_ACTION = NAMESPACE+"get_one_row_sql";
        String METHOD_NAME ="get_one_row_sql";

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        request.addProperty("qry", qry);

        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.dotNet = true;
        env.setOutputSoapObject(request);

        HttpTransportSE trans = new HttpTransportSE(URL);

        try
        {
            trans.call(SOAP_ACTION, env);
            SoapPrimitive response=(SoapPrimitive)env.getResponse();

            if(response==null)
                res="Null Response";
            else
                res= response.toString();
        }
        catch (Exception ex)
        {
            res=""+ex;
        }
        return res;
    }

    /**
     * Probes the service with a fixed row-count query through the get_one_record_sql operation,
     * and discards the count itself. It returns 1 when a value came back, 2 when the body was
     * empty, and 0 when the call or the cast threw.
     */
    public static int check_db_connectivity()
    {
        int status=0;
        // The whole exchange, setup included, sits inside the try, so status stays 0 on any
        // failure.
        try
        {

            String SOAP_ACTION = NAMESPACE+"get_one_record_sql";
            String METHOD_NAME ="get_one_record_sql";

            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("qry", "select count(*) 'cnt' from user_table");

            SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            env.dotNet = true;
            env.setOutputSoapObject(request);

            HttpTransportSE trans = new HttpTransportSE(URL);
            trans.call(SOAP_ACTION, env);
            SoapPrimitive response = (SoapPrimitive) env.getResponse();

            if (response == null)
                status = 2;
            else
                status = 1;
        }
        catch (Exception e)
        {

        }
        return status;
    }
}
