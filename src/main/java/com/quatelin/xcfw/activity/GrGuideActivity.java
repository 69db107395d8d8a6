/*
 * Builds a guide screen whose buttons start demo activities. It also prepares an AR entry that
 * opens SceneActivity. On Android 6.0 and later onCreate asks for the camera permission first and
 * the storage permission second. Only once both are held does checkAfter register the AR button
 * and make sure /sdcard/6dm3/ exists, copying assets there when it does not. The two search
 * screens are started for a result, and onActivityResult logs what they send back with RESULT_OK.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.drasarex.sample.SceneActivity;
import com.drasarex.sdk.core.NativeInterface;
import com.drasarex.sdk.utils.FileUtil;
import com.qiming.xcfw.test.R;

import java.io.File;

/**
 * One onClick serves every demo button wired in initView. The AR button instead gets its own
 * anonymous listener from initEvent, and only after the permissions are settled.
 */
public class GrGuideActivity extends GrBaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Set by prepareData: true when the folder already existed, otherwise the boolean the asset
     * copy returned.
     */
    boolean isReady = false;
    File file;
    //定位经纬度
    private double longitude, latitude;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launch flags show an existing task was brought to the front, this new instance
        // closes at once instead of building the screen and asking for permissions again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_gr_guide);

        initView();

        // Before 6.0 permissions are granted at install, so the resource step runs directly. From
        // 6.0 only one permission is asked at a time, and the storage request is sent from the
        // camera result callback.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            checkCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            checkWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkCamera != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUESTCODE);
            } else if (checkWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_PERMISSION_REQUESTCODE);
            } else {
                checkAfter();
            }
        }else {
            checkAfter();
        }
    }

    private void initView() {
        //支持视频直播演示相关的demo
        findViewById(R.id.btn_zhibotuiliu).setOnClickListener(this);
        findViewById(R.id.btn_zhibolaliu).setOnClickListener(this);
        //支持定位轨迹和路径查看： 使用高德地图
        findViewById(R.id.btn_car_rote).setOnClickListener(this);
        findViewById(R.id.btn_paint).setOnClickListener(this);
        findViewById(R.id.btn_gaode_location).setOnClickListener(this);
        //支持定位轨迹和路径查看： 使用谷歌地图
        findViewById(R.id.btn_google_rote).setOnClickListener(this);
        findViewById(R.id.btn_google_paint).setOnClickListener(this);
        findViewById(R.id.btn_google_location).setOnClickListener(this);
        //支持关键字搜索附近：使用谷歌地图和高德地图
        findViewById(R.id.btn_google_search).setOnClickListener(this);
        findViewById(R.id.btn_gaode_search).setOnClickListener(this);
        //支持单次定位功能
        findViewById(R.id.btn_gaode_danci_location).setOnClickListener(this);
        findViewById(R.id.btn_google_danci_location).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_car_rote:
                startActivity(new Intent(this, RoteActivity.class));
                break;
            case R.id.btn_zhibotuiliu:
                startActivity(new Intent(this, TuiLiuActivity.class));
                break;
            case R.id.btn_zhibolaliu:
                startActivity(new Intent(this, PlayerActivity.class));
                break;
            case R.id.btn_paint:
                startActivity(new Intent(this, PaintActivity.class));
                break;
            case R.id.btn_gaode_location:
                startActivity(new Intent(this, GaodeLocationActivity.class));
                break;
            case R.id.btn_google_rote:
                startActivity(new Intent(this, RodeMapsActivity.class));
                break;
            case R.id.btn_google_paint:
                startActivity(new Intent(this, GooglePaintActivity.class));
                break;
            case R.id.btn_google_location:
                startActivity(new Intent(this, GoogleLocationActivity.class));
                break;
            case R.id.btn_google_search:
                // Search screens start with no earlier point (empty strings). Their results
                // come back through onActivityResult under request code 2 (Google) or 1 (Gaode).
                Intent intent = new Intent(this, GoogleMapsSearchActivity.class);
                intent.putExtra("longitude","");
                intent.putExtra("latitude","");
                intent.putExtra("address", "");
                startActivityForResult(intent,2);
                break;
            case R.id.btn_gaode_search:
                Intent intentSearch = new Intent(this, GaoDeMapSearchActivity.class);
                intentSearch.putExtra("longitude","");
                intentSearch.putExtra("latitude","");
                intentSearch.putExtra("address", "");
                startActivityForResult(intentSearch,1);
                break;
            case R.id.btn_gaode_danci_location:
                startActivity(new Intent(this, GaoDeDanCiLocationActivity.class));
                break;
            case R.id.btn_google_danci_location:
                startActivity(new Intent(this, GoogleDanciLocationActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 接收地图搜索页面返回的地址和经纬度
        if(resultCode==RESULT_OK){
            if(requestCode==1){
                // The returned address, longitude and latitude are only written to the log, in
                // that order and comma-separated. Other result codes are ignored.
                Log.e("======onActivityResult", data.getStringExtra("address")+","+data.getStringExtra("longitude")+","+data.getStringExtra("latitude"));

            } else if(requestCode==2){
                Log.e("======onActivityResult", data.getStringExtra("address")+","+data.getStringExtra("longitude")+","+data.getStringExtra("latitude"));
            }
        }
    }

    // 打开AR所需的权限
    public static final int CAMERA_PERMISSION_REQUESTCODE = 1;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to tell which
     * single permission answered.
     */
    public static final int WRITE_EXTERNAL_PERMISSION_REQUESTCODE = 2;

    /**
     * States captured in onCreate. The camera callback reuses the stored storage state to decide
     * whether a second request is still needed.
     */
    private int checkCamera;
    private int checkWriteExternalStorage;

    //动态权限申请
    private void requestPermission(String permission, int requestCode) {
        // Whether or not a rationale would be shown, the same one-permission request is sent. Its
        // answer arrives in onRequestPermissionsResult under requestCode.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Reached only once both permissions are held, or below 6.0. The AR listener is registered
     * before the copy runs, but its folder check happens at click time.
     */
    private void checkAfter() {
        initEvent();
        prepareData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUESTCODE:
                // A grant needs exactly one result equal to PERMISSION_GRANTED, matching the
                // single permission asked. For example, with both denied at start, granting the
                // camera leads to the storage request here, and granting that reaches checkAfter;
                // any denial shows a toast and closes the screen.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_PERMISSION_REQUESTCODE);
                    } else {
                        checkAfter();
                    }

                } else {
                    Toast.makeText(this, "你已禁止了程序相关权限，可在手机设置中重新授权", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case WRITE_EXTERNAL_PERMISSION_REQUESTCODE:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAfter();
                } else {
                    Toast.makeText(this, "你已禁止了程序相关权限，可在手机设置中重新授权", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }

    }

    private void prepareData() {

        // Only the 6dm3 root is checked, so an existing root skips the copy whatever it contains.
        file = new File("/sdcard/6dm3/");
        if (!file.exists()) {
            // The copy's boolean result becomes isReady.
            isReady = FileUtil.CopyAssets2SDcard(this, "", "/sdcard/6dm3/", false);
        } else {
            isReady = true;
        }
    }

    private void initEvent() {
        findViewById(R.id.btn_ar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Here rootPath is /sdcard/6dm3/model/ and resPath is /sdcard/6dm3/model/game/.
                // The native layer gets resPath and the scene parameters get rootPath, both before
                // SceneActivity starts.
                String rootPath = "/sdcard/6dm3/model" + File.separator;
                File file = new File(rootPath);
                // A missing model folder stops here with a toast, so SceneActivity is not started
                // without that folder.
                if (!file.exists()) {
                    Toast.makeText(GrGuideActivity.this, "资源加载失败,请重新进入加载资源", Toast.LENGTH_SHORT).show();
                    return;
                }
                String resPath = rootPath + "game" + File.separator;
                NativeInterface.setResourcePath(resPath);
                SceneActivity.mParam.initWithRootPath(rootPath);
                Intent mIntent = new Intent(GrGuideActivity.this, SceneActivity.class);
                GrGuideActivity.this.startActivity(mIntent);
            }
        });
    }
}
