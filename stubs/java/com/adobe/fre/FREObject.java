// Stand-in for Adobe AIR's native extension API (the host program is not served anywhere).
package com.adobe.fre;

/** An ActionScript value handed to a function; a getter of another type throws. */
public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    /** Host side: values ActionScript passes. */
    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public int getAsInt() {
        return (Integer) as(Integer.class);
    }

    public boolean getAsBool() {
        return (Boolean) as(Boolean.class);
    }

    public String getAsString() {
        return (String) as(String.class);
    }

    private Object as(Class<?> type) {
        if (!type.isInstance(value)) {
            throw new IllegalStateException("type mismatch: " + value + " is not " + type.getSimpleName());
        }
        return value;
    }
}
