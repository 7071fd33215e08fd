/*
 * An immutable pair of byte counts, used both for totals and for per-second changes.
 */
package com.xyz.khalid.core;

/** Bytes received and sent. */
public class VpnStats {
    public final long rxBytes;
    public final long txBytes;

    public VpnStats(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }
}
