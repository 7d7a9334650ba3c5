/*
 * Stand-in for the ksoap2 library (org.ksoap2.serialization.SoapObject), written for this project
 * from its callers: the request of a SOAP call (namespace, method name, properties), an element of
 * a reply, and a plain property bag that the server classes fill with `new SoapObject()`.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public SoapObject() {
        this(null, null);
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    /**
     * The first property of that name. A missing or null value gives the text "null": the callers
     * call toString() on the result and compare it with "null".
     */
    public Object getProperty(String name) {
        // ksoap2 throws a RuntimeException for an unknown name and returns a null value as null,
        // not as the text "null".
        int i = names.indexOf(name);
        Object value = i < 0 ? null : values.get(i);
        return value != null ? value : "null";
    }

    /** The value's text; callers check hasProperty first. A null value gives "". */
    public String getPropertyAsString(String name) {
        // ksoap2 also throws here for an unknown name, instead of giving "".
        int i = names.indexOf(name);
        Object value = i < 0 ? null : values.get(i);
        return value != null ? value.toString() : "";
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    String getPropertyName(int index) {
        return names.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("anyType{");
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
