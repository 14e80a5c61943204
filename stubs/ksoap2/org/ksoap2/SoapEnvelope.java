// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (no reachable registry serves ksoap2): only the
// SOAP version constant that Connectivity uses. Written from the app's calls, not from ksoap2.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;
}
