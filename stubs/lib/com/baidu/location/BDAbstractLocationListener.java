/* Stand-in for Baidu location SDK's BDAbstractLocationListener (not served on Maven Central); a small working replacement for what this app calls. */
package com.baidu.location;

/**
 * Receives results from LocationClient on the main thread.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);

    /**
     * Diagnostic hook; subclasses may override it. This stand-in client sends no diagnostics.
     */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
