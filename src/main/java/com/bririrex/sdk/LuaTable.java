package com.bririrex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the values sent to Lua; toString() gives the JSON object text that Lua decodes.
 */
public class LuaTable {
    private final JSONObject table = new JSONObject();

    public void add(String key, Object value) {
        try {
            // A key or value that JSONObject rejects is logged and left out, so the other entries
            // still reach Lua.
            table.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return table.toString();
    }
}
