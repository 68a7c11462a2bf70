// Stand-in for Adobe AIR's native extension API (the host program is not served anywhere).
package com.adobe.fre;

/** What the host loads from the extension: it asks for contexts and disposes of the extension. */
public interface FREExtension {
    FREContext createContext(String type);

    void dispose();

    void initialize();
}
