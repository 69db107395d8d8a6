/*
 * Serves as a pass-through screen driven by its type extra. For "AR" it gets the camera and
 * storage permissions, then starts SceneActivity with resources under /sdcard/6dm3/model/ and
 * closes itself. If that folder is missing it shows a toast instead. When /sdcard/6dm3/ itself is
 * absent, it also hands the arpath extra and an output folder to FileTask. Any other type leaves
 * this screen open with nothing launched.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.quatelin.xcfw.utils.FileTask;
import com.drasarex.sample.SceneActivity;
import com.drasarex.sdk.core.NativeInterface;
import com.qiming.xcfw.test.R;

import java.io.File;

public class JumpToActivity extends GrBaseActivity {
    private static final String TAG ="JumpToActivity";
    /**
     * Both extras are read once in onCreate. arpath is used only as FileTask's first argument.
     */
    private String type;

    //动态权限
    public static final int CAMERA_PERMISSION_REQUESTCODE = 1;
    public static final int WRITE_EXTERNAL_PERMISSION_REQUESTCODE = 2;
    private int checkCamera;
    private int checkWriteExternalStorage;

    /**
     * Set true only when /sdcard/6dm3/ already exists.
     */
    boolean isReady = false;
    File file;

    private String arpath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_to);

        type = getIntent().getStringExtra("type");
        arpath = getIntent().getStringExtra("arpath");

        jumpToActivity();
    }

    private void jumpToActivity(){

        // The switch matches type with String equality, and only "AR" leads to any action.
        switch (type){
            case "AR":
                 jumpToAR();
                 break;
                 default:
                     break;

        }

    }

    private void jumpToAR(){
        // Here the brought-to-front check runs after the layout is set, and only on the AR path.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Same order as the guide screen: camera first, then storage, then checkAfter. Below 6.0
        // it goes straight to checkAfter.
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

    //动态权限申请
    private void requestPermission(String permission, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * initEvent needs the model files to exist already. prepareData runs afterwards and starts
     * FileTask in the background when the folder is missing, so the toast asks the user to enter
     * again.
     */
    private void checkAfter() {
        // 加载AR资源
        initEvent();
        prepareData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUESTCODE:
                // Granting the camera with storage still denied leads to the storage request. A
                // grant there reaches checkAfter, and any denial toasts and closes.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_PERMISSION_REQUESTCODE);
                    } else {
                        checkAfter();
                    }

                } else {
                    Toast.makeText(JumpToActivity.this, "你已禁止了程序相关权限，可在手机设置中重新授权", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case WRITE_EXTERNAL_PERMISSION_REQUESTCODE:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAfter();
                } else {
                    Toast.makeText(JumpToActivity.this, "你已禁止了程序相关权限，可在手机设置中重新授权", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }

    }

    private void prepareData() {

        // The output folder comes from Environment.getExternalStorageDirectory() plus 6dm3. The
        // existence test below uses the literal /sdcard/6dm3/ path instead.
        String outputFolderPath = Environment.getExternalStorageDirectory() + File.separator + "6dm3" + File.separator;
        file = new File("/sdcard/6dm3/");
        if (!file.exists()) {
            FileTask ts = new FileTask();
            // arpath goes first and the output folder second. Nothing waits for the task here, so
            // isReady stays false on this path.
            ts.execute(arpath,outputFolderPath);
        } else {
            isReady = true;
        }
    }

    private void initEvent() {

        String rootPath = "/sdcard/6dm3/model" + File.separator;
        File file = new File(rootPath);
        // On success the scene starts and this screen finishes, so going back skips it. On failure
        // the screen stays open behind the toast.
        if (file.exists()) {
            String resPath = rootPath + "game" + File.separator;
            NativeInterface.setResourcePath(resPath);
            SceneActivity.mParam.initWithRootPath(rootPath);
            Intent mIntent = new Intent(JumpToActivity.this, SceneActivity.class);
            JumpToActivity.this.startActivity(mIntent);
            finish();
        } else {
            Toast.makeText(JumpToActivity.this, "资源加载失败,请重新进入加载资源", Toast.LENGTH_SHORT).show();
        }
    }
}
