/*
 * Two static sources of track points, both as {latitude, longitude} pairs. getStoredTrack reads
 * the bill's saved GDMAP rows from the local database synchronously. getNetLines builds a GET
 * query from the bill ids and reports the backend's lines asynchronously through LinesCallBack.
 * getUrl only appends the parameters to the address. Neither touches a map, so both map screens
 * can draw the results with their own types.
 */
package com.quatelin.xcfw.Position;

import android.content.Context;
import android.preference.PreferenceManager;

import com.quatelin.xcfw.bean.LocationBean;
import com.quatelin.xcfw.userdata.GrSQLUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map-independent part of the track screens (GooglePaintActivity, PaintActivity): the bill's
 * stored GDMAP track and the bill's lines from the backend. Points are {latitude, longitude}.
 */
public class TrackLines {
    /**
     * The backend address is the default SharedPreferences' "gps_server".
     */
    public static final String GPS_SERVER_KEY = "gps_server";
    /**
     * Used when the preference holds no server.
     */
    public static final String GPS_SERVER_DEFAULT = "http://203.0.113.19:9811";

    public interface LinesCallBack {
        /**
         * The bill's lines, the first one being where the route starts. Runs on okhttp's thread.
         */
        void onLines(ArrayList<List<double[]>> allList);

        /**
         * "暂无路线" or "请求失败". Runs on okhttp's thread.
         */
        void onMessage(String text);
    }

    /**
     * Rows come back in the database's order, and each stored coordinate string is parsed. A null
     * or empty result gives an empty list, never null.
     */
    public static List<double[]> getStoredTrack(String type, String bill_id, String delegate_id, String dispatch_id) {
        List<double[]> latLngs = new ArrayList<>();
        List<LocationBean>  locationBeanList = GrSQLUtil.getInstance().getLocationBeanListAll(type, bill_id, delegate_id, dispatch_id,"GDMAP");
        if (locationBeanList != null  && locationBeanList.size()>0) {
            for (int i = 0; i < locationBeanList.size(); i++) {
                latLngs.add(new double[]{
                        Double.parseDouble(locationBeanList.get(i).getLatitude()),
                        Double.parseDouble(locationBeanList.get(i).getLongitude())});
            }
        }
        return latLngs;
    }

    public static void getNetLines(Context context, String bill_id, String tech_id, String dispatch_id,
                                   String delegate_id, String lineType, String sid, final LinesCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bill_id",bill_id);
        params.put("tech_id", tech_id);//人员id
        params.put("dispatch_id", dispatch_id);
        params.put("delegate_id", delegate_id);
        // lineType is sent under the key is_half_pick.
        params.put("is_half_pick", lineType + "");
        params.put("sid", sid);


        OkHttpClient okHttpClient = new OkHttpClient();
        // The server preference is read on each call, so a changed address applies to the next
        // request.
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(GPS_SERVER_KEY, GPS_SERVER_DEFAULT) + "/app/srv/service/technician/gps/page";
        url = getUrl(params, url);

        Request request = new Request.Builder().url(url).get().build();
        Call call = okHttpClient.newCall(request);

        // The request runs in the background and this method returns at once; a transport failure
        // reports "请求失败".
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callBack.onMessage("请求失败");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String object = response.body().string();
                System.out.print("===========获取行驶轨迹" + object);

                try {
                    JSONObject jsonObject = new JSONObject(object);
                    int code = jsonObject.getInt("code");

                    // Only code 10000 leads to lines; any other code reports "请求失败".
                    if (code == 10000) {
                        ArrayList<List<double[]>> allList = new ArrayList<>();
                        JSONObject result = jsonObject.getJSONObject("result");
                        if (result != null) {
                            JSONArray data = result.getJSONArray("data");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    List<double[]> latLngs = new ArrayList<>();
                                    // Each element of data is itself an array of points, one array
                                    // per line.
                                    JSONArray o = (JSONArray) data.get(i);
                                    // An empty line is skipped, so onLines can receive fewer lines
                                    // than data has, or none at all.
                                    if (o != null && o.length() > 0) {
                                        for (int j = 0; j < o.length(); j++) {
                                            JSONObject jsonObject1 = o.getJSONObject(j);
                                            double[] latLng = {jsonObject1.getDouble("latitude"), jsonObject1.getDouble("longitude")};
                                            latLngs.add(latLng);
                                        }
                                        allList.add(latLngs);
                                    }
                                }
                                callBack.onLines(allList);
                            } else {
                                // An empty data array reports "暂无路线" instead of passing an empty
                                // list.
                                callBack.onMessage("暂无路线");
                            }
                        } else {
                            callBack.onMessage("暂无路线");
                        }

                    } else {
                        callBack.onMessage("请求失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each entry is appended as key=value, with "?" before the first and "&" between the rest, in
     * HashMap iteration order. For example, {sid=S, bill_id=B} gives "?sid=S&bill_id=B" or the
     * reverse order. A null map leaves the address unchanged.
     */
    private static String getUrl(HashMap<String, String> params, String mapurl) {

        if (params != null) {
            StringBuffer stringBuffer = null;
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (stringBuffer == null) {
                    stringBuffer = new StringBuffer();
                    stringBuffer.append("?");
                } else {
                    stringBuffer.append("&");
                }
                stringBuffer.append(key);
                stringBuffer.append("=");
                stringBuffer.append(value);
            }
            mapurl += stringBuffer.toString();
        }
        return mapurl;

    }
}
