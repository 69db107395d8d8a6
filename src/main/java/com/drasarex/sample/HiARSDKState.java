package com.drasarex.sample;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The recognition data: rootPath/reco.json lists the markers as {"recoName", "productID"}; their
 * key files ("recoName.db") are in rootPath/key/.
 */
public class HiARSDKState {
    private String keyFileDir;
    private final HashMap<String, JSONObject> infoByRecoName = new HashMap<String, JSONObject>();

    /** Reads rootPath (ending with a separator); on failure no key folder is set. */
    public void initWithRootPath(String rootPath) {
        keyFileDir = null;
        infoByRecoName.clear();
        try {
            InputStream in = new FileInputStream(rootPath + "reco.json");
            byte[] data = new byte[(int) new File(rootPath + "reco.json").length()];
            int read = 0;
            while (read < data.length) {
                int len = in.read(data, read, data.length - read);
                if (len < 0) {
                    break;
                }
                read += len;
            }
            in.close();
            JSONArray markers = new JSONArray(new String(data, 0, read, "UTF-8"));
            for (int i = 0; i < markers.length(); i++) {
                JSONObject marker = markers.getJSONObject(i);
                infoByRecoName.put(marker.getString("recoName"), marker);
            }
            keyFileDir = rootPath + "key" + File.separator;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getKeyFileDir() {
        return keyFileDir;
    }

    public HashSet<String> getKeySet() {
        return new HashSet<String>(infoByRecoName.keySet());
    }

    /** The marker's entry, or an empty object (no productID) for an unknown name. */
    public JSONObject getInfoByRecoName(String recoName) {
        JSONObject info = infoByRecoName.get(recoName);
        return info != null ? info : new JSONObject();
    }
}
