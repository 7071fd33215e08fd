/*
 * Pairs a server address with a random UUID made once per instance. Outside this package, profiles
 * come only from ProfileManager.create.
 */
package com.xyz.khalid.core;

import java.util.UUID;

/** A connection to one server, known to the service by its UUID. */
public class VpnProfile {
    public final String server;
    private final UUID uuid = UUID.randomUUID();

    VpnProfile(String server) {
        this.server = server;
    }

    public UUID getUUID() {
        return uuid;
    }
}
