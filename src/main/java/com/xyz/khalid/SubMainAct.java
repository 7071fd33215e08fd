/*
 * Turns the JSON answers for servers and ad settings into DataManager's lists and the stored ad
 * settings, then tells the running MainActivity to refresh. It also maps a server name to its flag
 * drawable. MainActivity.getInstance must return a live activity before any of these methods run.
 */
package com.xyz.khalid;

import android.content.Context;

import com.xyz.khalid.sqlite.SharedPreferencesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Reads what the endpoints answer, and finds each server's flag. */
public class SubMainAct {

    /** The servers, as objects with the five fields of the Firebase "Server" node. */
    public static void parseServersJson(JSONArray servers) throws JSONException {
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            // Entries are appended and never cleared, and getString throws when a field is
            // missing. A server without serverflag therefore leaves one more IP than flags, which
            // the adapter's shortest-list count absorbs. A JSON false is read as the string
            // "false".
            DataManager.Server_IPS.add(server.getString("serverip"));
            DataManager.FlagIds.add(server.getString("serverflag"));
            DataManager.Server_NameS.add(server.getString("servername"));
            DataManager.Server_Reward.add(server.getString("reward_server"));
            DataManager.Server_PAID.add(server.getString("isPaid"));
        }
        MainActivity.getInstance().updatelocationAdapter();
    }

    /** The ad settings, stored key by key as the Firebase "Admob_id" node is. */
    public static void parseAdmobJson(JSONObject settings) throws JSONException {
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            SharedPreferencesManager.setAdmobJson(key, settings.getString(key));
        }
        MainActivity.getInstance().setAdmobsEnable();
    }

    /** The flag drawable that the server's serverflag names, or the default flag. */
    public static int getLocationFlag(String serverName) {
        Context context = MainActivity.getInstance();
        int index = DataManager.Server_NameS.indexOf(serverName);
        // getIdentifier gives 0 when no drawable has that name. For example, "flag_de" finds
        // R.drawable.flag_de, while an unknown flag name ends at flag_default.
        int flag = index < 0 || index >= DataManager.FlagIds.size() ? 0 : context.getResources()
                .getIdentifier(DataManager.FlagIds.get(index), "drawable", context.getPackageName());
        return flag != 0 ? flag : R.drawable.flag_default;
    }
}
