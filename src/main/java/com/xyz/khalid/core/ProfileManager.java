/*
 * Keeps every profile ever created in a static list and finds one by the string form of its UUID.
 * A null or unknown UUID gives null, and creating the same server twice gives two profiles with
 * different UUIDs.
 */
package com.xyz.khalid.core;

import java.util.ArrayList;

public class ProfileManager {
    public static final ArrayList<VpnProfile> mProfiles = new ArrayList<>();

    /** A new profile for the server address "host[:port]", kept in mProfiles. */
    public static VpnProfile create(String server) {
        VpnProfile profile = new VpnProfile(server);
        mProfiles.add(profile);
        return profile;
    }

    public static VpnProfile get(String uuid) {
        for (VpnProfile profile : mProfiles) {
            if (profile.getUUID().toString().equals(uuid)) {
                return profile;
            }
        }
        return null;
    }
}
