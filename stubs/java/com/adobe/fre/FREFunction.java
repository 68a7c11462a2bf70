// Stand-in for Adobe AIR's native extension API (the host program is not served anywhere).
package com.adobe.fre;

/** A function that ActionScript calls by name through a context. */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
