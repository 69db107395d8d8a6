/*
 * Shows a camera preview and pushes a live stream to a URL passed in through the Intent. One
 * button starts and stops the push, and each change is reported by a form POST to a configurable
 * server. onCreate reads the extras and asks for permissions. It then builds the push config,
 * initialises the pusher, starts the preview on a worker thread after 500 ms and registers the
 * listeners. The isTuiliu flag links the click handler to startLive, and the pusher is destroyed
 * in onDestroy.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.alivc.live.pusher.AlivcAudioAACProfileEnum;
import com.alivc.live.pusher.AlivcFpsEnum;
import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.qiming.xcfw.test.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 视频推流
 */
public class TuiLiuActivity extends GrBaseActivity implements View.OnClickListener{
    /**
     * Created and initialised in onCreate and released in onDestroy; every preview, push and
     * camera call goes through this one instance.
     */
    private AlivcLivePusher mAlivcLivePusher;
    private AlivcLivePushConfig mAlivcLivePushConfig;
    /**
     * Push target from the "url" extra, handed unchanged to startPush.
     */
    private String url;
    private Button mBtnTuiLiu;
    /**
     * True while no push is running from this screen, so the next button press starts one;
     * startLive also uses it to choose between the stop and start endpoints.
     */
    private boolean isTuiliu=true;
    private SurfaceView mSurfaceView;
    /**
     * These three extras are sent as form fields in every status report; a missing extra is null
     * and is concatenated as the text "null".
     */
    private String sid;
    private String bill_id;
    private String bill_uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tui_liu);
        mBtnTuiLiu = (Button) findViewById(R.id.btn_chushihua);
        mBtnTuiLiu.setOnClickListener(this);
        findViewById(R.id.iv_icon_back).setOnClickListener(this);
        findViewById(R.id.btn_yulan).setOnClickListener(this);
        findViewById(R.id.btn_qiehuanshexiangtou).setOnClickListener(this);
        // The preview surface id comes from com.drasarex.R, not the R class that supplies the
        // layout and buttons.
        mSurfaceView= (SurfaceView) findViewById(com.drasarex.R.id.surface_view);

        url = getIntent().getStringExtra("url");
        sid=getIntent().getStringExtra("sid");
        bill_id=getIntent().getStringExtra("bill_id");
        bill_uuid=getIntent().getStringExtra("bill_uuid");
        PermissionUtils.checkPermission(TuiLiuActivity.this, Manifest.permission.CAMERA,Manifest.permission.INTERNET
                ,Manifest.permission.VIBRATE,Manifest.permission.RECORD_AUDIO,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE
                ,Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.GET_TASKS,Manifest.permission.ACCESS_WIFI_STATE
                ,Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.WAKE_LOCK,Manifest.permission.MODIFY_AUDIO_SETTINGS,Manifest.permission.READ_PHONE_STATE
                ,Manifest.permission.RECEIVE_BOOT_COMPLETED,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.BLUETOOTH,Manifest.permission.SYSTEM_ALERT_WINDOW);

        // The whole config must be set before init, because init takes the config object.
        mAlivcLivePushConfig = new AlivcLivePushConfig();//推流配置信息
        mAlivcLivePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_540P);//格式为RESOLUTION_540P
        mAlivcLivePushConfig.setFps(AlivcFpsEnum.FPS_20); //帧率为FPS_20
        mAlivcLivePushConfig.setEnableBitrateControl(true);//码率控制
        mAlivcLivePushConfig.setPreviewOrientation(AlivcPreviewOrientationEnum.ORIENTATION_PORTRAIT);// 预览方向为ORIENTATION_PORTRAIT
        mAlivcLivePushConfig.setAudioProfile(AlivcAudioAACProfileEnum.AAC_LC);//音频为AAC_LC
        mAlivcLivePushConfig.setEnableBitrateControl(true);
        mAlivcLivePushConfig.setQualityMode(AlivcQualityModeEnum.QM_RESOLUTION_FIRST); // 清晰度优先
        mAlivcLivePushConfig.setEnableAutoResolution(true); //自动分辨率
        mAlivcLivePushConfig.setFocusBySensor(true);//自动对焦开启
        mAlivcLivePushConfig.setPreviewDisplayMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FIT);
        mAlivcLivePusher = new AlivcLivePusher();
        mAlivcLivePusher.init(TuiLiuActivity.this, mAlivcLivePushConfig); // 初始化推流参数
        // The preview starts on a separate thread after a fixed 500 ms sleep, so onCreate returns
        // without waiting; nothing checks whether the surface is ready by then.
        new Thread(){
            @Override
            public void run() {
                super.run();
                SystemClock.sleep(500);
                kaqiyulan ();//开启预览
            }
        }.start();
        // Listeners are attached right after init, usually before the delayed preview starts.
        tuiliuBack();//推流回调
    }
    /**
     * 开启预览
     */
    private void kaqiyulan() {
        if (mAlivcLivePusher != null) {
            try {
                // If startPreview throws either exception, it is caught here and the worker thread
                // ends without a retry.
                mAlivcLivePusher.startPreview(mSurfaceView); //开始预览
            } catch (IllegalArgumentException e) {
                e.toString();
            } catch (IllegalStateException e) {
                e.toString();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_chushihua:            //开始，停止推流
                // Trace: the first press finds true, calls startPush(url), shows "停止推流" and sets
                // false; the second press calls stopPush, shows "开始推流" and sets true.
                if(isTuiliu){
                    mAlivcLivePusher.startPush(url);
                    mBtnTuiLiu.setText("停止推流");
                    isTuiliu=false;
                }else {
                    mAlivcLivePusher.stopPush();
                    mBtnTuiLiu.setText("开始推流");
                    isTuiliu=true;
                }
                // startLive gets the flag after it has flipped, so starting posts to livestart and
                // stopping posts to livestop.
                startLive(isTuiliu);//向服务器传递推流状态
                break;
            case R.id.iv_icon_back:                 //返回前一个页面
                // Forcing true makes the back button always post livestop, even if no push was
                // started; finish then leads to onDestroy.
                isTuiliu=true;
                startLive(isTuiliu);//向服务器传递推流状态
                finish();
                break;
            // Has no action; the preview is already started from onCreate.
            case R.id.btn_yulan:
                break;
            case R.id.btn_qiehuanshexiangtou:   //切换摄像头
                mAlivcLivePusher.switchCamera();
                break;
        }
    }

    /**
     * The parameter shadows the field of the same name. A new OkHttpClient is built for each
     * report, and the call is queued, so this returns before the server answers.
     */
    private void startLive (boolean isTuiliu){
        OkHttpClient client =new OkHttpClient();
        final String tuiliuLiveUrl;
        MediaType mediaType=MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
        // The server base comes from the default SharedPreferences key "live_server", with a
        // built-in default when the key is unset.
        String liveServer = PreferenceManager.getDefaultSharedPreferences(this).getString("live_server", "http://203.0.113.10:9811");
        // true selects liveServer + "/api/service/livestop" and false selects liveServer +
        // "/api/service/livestart".
        if (isTuiliu){
            tuiliuLiveUrl=liveServer+"/api/service/livestop";
        }else {
            tuiliuLiveUrl=liveServer+"/api/service/livestart";
        }

        // Example: sid 12, bill_id 7 and bill_uuid ab give "sid=12&bill_id=7&bill_uuid=ab"; the
        // values are joined as they are, with no encoding.
        final String body ="sid="+sid+"&bill_id="+bill_id+"&bill_uuid="+bill_uuid;
        RequestBody requestBody=RequestBody.create(mediaType,body);
        Request request=new Request.Builder().url(tuiliuLiveUrl).post(requestBody)
                .build();
        // OkHttp runs these callbacks on its own background threads, so they must not touch views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read and logged only for status 200, and closed for other codes.
                // Network failures are dropped without retry.
                if (response.code()==200){
                    // string() reads the whole body and closes it, so no separate close is needed
                    // on this branch.
                    Log.d("com.qiming.xcfw.test","======"+response.body().string());
                } else {
                    response.body().close();
                }
            }
        });
    }


    /**
     *          推流回调类
     */
    private void tuiliuBack() {
        // SDK and system errors are only logged; they do not change isTuiliu, the button text or
        // the server status.
        mAlivcLivePusher.setLivePushErrorListener(new AlivcLivePushErrorListener() {
            @Override
            public void onSystemError(AlivcLivePusher alivcLivePusher, AlivcLivePushError alivcLivePushError) {
                if (alivcLivePushError != null) {
                    Log.e("========onSystemError", alivcLivePushError.toString());
                }
            }
            @Override
            public void onSDKError(AlivcLivePusher alivcLivePusher, AlivcLivePushError alivcLivePushError) {
                if (alivcLivePushError != null) {
                    Log.e("========onSDKError", alivcLivePushError.toString());
                }
            }
        });
        // Every info callback is empty, so the button state comes only from isTuiliu and not from
        // the pusher's actual push events.
        mAlivcLivePusher.setLivePushInfoListener(new AlivcLivePushInfoListener() {
            @Override
            public void onPreviewStarted(AlivcLivePusher alivcLivePusher) {

            }
            @Override
            public void onPreviewStoped(AlivcLivePusher alivcLivePusher) {

            }
            @Override
            public void onFirstFramePreviewed(AlivcLivePusher alivcLivePusher) {

            }
            @Override
            public void onPushStarted(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public void onPushPauesed(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public void onPushResumed(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public void onPushStoped(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public void onPushRestarted(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public void onDropFrame(AlivcLivePusher alivcLivePusher, int i, int i1) {
            }
            @Override
            public void onAdjustBitRate(AlivcLivePusher alivcLivePusher, int i, int i1) {
            }
            @Override
            public void onAdjustFps(AlivcLivePusher alivcLivePusher, int i, int i1) {
            }
        });
        // The network callbacks are empty too; poor network, reconnect and connect failures show
        // nothing to the user.
        mAlivcLivePusher.setLivePushNetworkListener(new AlivcLivePushNetworkListener() {
            @Override
            public void onNetworkPoor(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public void onNetworkRecovery(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public void onReconnectStart(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public void onReconnectFail(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public void onReconnectSucceed(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public void onConnectFail(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public String onPushURLAuthenticationOverdue(AlivcLivePusher alivcLivePusher) {
                // Returns null, so no string is given back to the pusher for this event.
                return null;
            }
            @Override
            public void onSendDataTimeout(AlivcLivePusher alivcLivePusher) {
            }
            @Override
            public void onSendMessage(AlivcLivePusher alivcLivePusher) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the pusher after the activity is torn down, which also follows the finish()
        // from the back button.
        mAlivcLivePusher.destroy();
    }

}
