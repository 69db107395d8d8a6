// Stand-in for the AR SDK's com.drasarex.sdk.core.HiarqVersion (SDK not available).
package com.drasarex.sdk.core;

/** Version of the recognition algorithm or of a key file. */
public class HiarqVersion {
    public int major;
    public int minor;
    public int patch;
}
