// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive: the text of the web service's result
// element. Only toString() is used by Connectivity.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
