/*
 * Works as a short-lived switch for background location. It reads the job fields from the intent
 * and checks the GPS provider, sending the user to the location settings when GPS is off.
 * Otherwise it starts location through MyApplication, stops it, or opens the drawing screen with
 * the same fields. In every case it finishes itself right away.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.quatelin.xcfw.MyApplication;
import com.qiming.xcfw.test.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GaodeLocationActivity extends GrBaseActivity {
    private String tech_id;
    private String bill_id;
    private String delegate_id;
    private String dispatch_id;
    private String work_type;
    private int time;
    private String on_type;
    private String sid;
    private Long location_break_again_time;
    private boolean flag;
    private String againMap;
    private LocationManager lm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_location);
        Intent intent = getIntent();
        tech_id = intent.getStringExtra("tech_id");
        bill_id = intent.getStringExtra("bill_id");
        delegate_id = intent.getStringExtra("delegate_id");
        dispatch_id = intent.getStringExtra("dispatch_id");
        work_type = intent.getStringExtra("work_type");
        time = intent.getIntExtra("time",2);
        on_type = intent.getStringExtra("on_type");
        sid = intent.getStringExtra("sid");
        // Defaults apply only when the extra is absent: time becomes 2 and
        // location_break_again_time 600000.
        location_break_again_time = intent.getLongExtra("location_break_again_time", 600000l);
        flag = intent.getBooleanExtra("flag", false);
        againMap = intent.getStringExtra("againMap");

        PermissionUtils.checkPermission(this,Manifest.permission.WRITE_SETTINGS);
        //加入判断系统GPS开关服务是否开启
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Without GPS it sends the user to the settings screen and closes, with location left as
        // it was.
        if (!gps) {
            Toast.makeText(this, "请开启GPS", Toast.LENGTH_SHORT).show();
            //未打开GPS开关,跳转到设置页让用户打开
            Intent intent3 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent3);
            finish();
            return;
        } else {
            // Bundles the job fields once; the values are Strings, an Integer and a Long, so the
            // map can travel as a Serializable extra.
            Map<String, Object> params = new HashMap<>();
            params.put("tech_id", tech_id);
            params.put("bill_id", bill_id);
            params.put("delegate_id", delegate_id);
            params.put("dispatch_id", dispatch_id);
            params.put("work_type", work_type);
            params.put("time", time);
            params.put("on_type", on_type);
            params.put("sid", sid);
            params.put("location_break_again_time", location_break_again_time);
            // flag true with on_type "0" opens the drawing screen and passes params on; any other
            // on_type starts location directly with params; flag false stops location and ignores
            // params.
            if (flag) {
                if (on_type.equals("0")) {
                    Intent intent1 = new Intent(GaodeLocationActivity.this, paintActivityClass());
                    intent1.putExtra("type", work_type);
                    intent1.putExtra("bill_id", bill_id);
                    intent1.putExtra("delegate_id", delegate_id);
                    intent1.putExtra("dispatch_id", dispatch_id);
                    intent1.putExtra("againMap", againMap);
                    intent1.putExtra("sid", sid);
                    intent1.putExtra("params", (Serializable) params);
                    startActivity(intent1);
                } else {
                    MyApplication.startLocationGD(null,params,0);
                }
            } else{
                MyApplication.stopLocationGD();
            }
        }
        // Reached on both flag branches, so this screen does not stay open.
        finish();
    }

    /**
     * The drawing screen that on_type "0" opens; the Google twin opens its own.
     */
    protected Class<?> paintActivityClass() {
        return PaintActivity.class;
    }
}
