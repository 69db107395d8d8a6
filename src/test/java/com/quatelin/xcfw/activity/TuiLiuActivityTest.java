/*
 * Tests TuiLiuActivity's live push against a BackendServer whose URL is stored as live_server. The
 * pusher's private fields (previewing, pushing, pushUrl, cameraFacing, initialized) are read by
 * reflection to see what the screen asked of it, while the server records the last live state
 * reported for each bill id. Each click on the push button flips its label and reports livestart
 * or livestop. Leaving through the back icon also reports livestop, and destroy leaves the pusher
 * neither initialized nor pushing.
 */
package com.quatelin.xcfw.activity;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.alivc.live.pusher.AlivcLivePusher;
import com.qiming.xcfw.test.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Live push from an outside caller's Intent and from the menu, reported to the backend. */
@RunWith(RobolectricTestRunner.class)
public class TuiLiuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        // Started with no data file, unlike the track tests, since only the reported live states
        // are read back.
        server = BackendServer.start(null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("live_server", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String awaitLiveState(String billId, String expected) throws InterruptedException {
        // A report may land later than the click, so this polls up to 500 times at 10 ms, about 5
        // s. It then returns whatever state it last saw, letting the caller's assertEquals show a
        // wrong or missing value.
        for (int i = 0; i < 500 && !expected.equals(server.liveState(billId)); i++) {
            Thread.sleep(10);
        }
        return server.liveState(billId);
    }

    private Object pusherState(TuiLiuActivity activity, String field) {
        // Two reflective reads: first the activity's private mAlivcLivePusher, then the named
        // field on that pusher.
        AlivcLivePusher pusher = getField(activity, "mAlivcLivePusher");
        return getField(pusher, field);
    }

    @Test
    public void callerPushPreviewsStartsStopsSwitchesCameraAndReportsEachState() throws Exception {
        Intent intent = new Intent(app, TuiLiuActivity.class).putExtra("url", "rtmp://127.0.0.1/live/b42")
                .putExtra("sid", "s1").putExtra("bill_id", "b42").putExtra("bill_uuid", "u42");
        ActivityController<TuiLiuActivity> controller = Robolectric.buildActivity(TuiLiuActivity.class, intent).setup();
        TuiLiuActivity activity = controller.get();
        // Preview may start later than setup, so the loop waits up to about 5 s before checking
        // that it started on the activity's surface_view.
        for (int i = 0; i < 500 && !(Boolean) pusherState(activity, "previewing"); i++) {
            Thread.sleep(10);
        }
        assertTrue((Boolean) pusherState(activity, "previewing"));
        assertSame(activity.findViewById(R.id.surface_view), pusherState(activity, "previewView"));

        Button push = (Button) activity.findViewById(R.id.btn_chushihua);
        assertEquals("开始推流", push.getText().toString());
        push.performClick();
        assertEquals("停止推流", push.getText().toString());
        assertTrue((Boolean) pusherState(activity, "pushing"));
        assertEquals("rtmp://127.0.0.1/live/b42", pusherState(activity, "pushUrl"));
        assertEquals("livestart", awaitLiveState("b42", "livestart"));

        activity.findViewById(R.id.btn_qiehuanshexiangtou).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, pusherState(activity, "cameraFacing"));
        activity.findViewById(R.id.btn_qiehuanshexiangtou).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, pusherState(activity, "cameraFacing"));

        push.performClick();
        assertEquals("开始推流", push.getText().toString());
        assertFalse((Boolean) pusherState(activity, "pushing"));
        assertEquals("livestop", awaitLiveState("b42", "livestop"));

        // The push is restarted so the back icon is tested while live: finishing must report
        // livestop, and destroy must leave the pusher neither initialized nor pushing.
        push.performClick();
        assertEquals("livestart", awaitLiveState("b42", "livestart"));
        activity.findViewById(R.id.iv_icon_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("livestop", awaitLiveState("b42", "livestop"));
        controller.pause().stop().destroy();
        assertFalse((Boolean) pusherState(activity, "initialized"));
        assertFalse((Boolean) pusherState(activity, "pushing"));
    }

    @Test
    public void menuPushWithoutExtrasReportsThePusherErrorAndNullBill() throws Exception {
        GrGuideActivity menu = Robolectric.buildActivity(GrGuideActivity.class).setup().get();
        menu.findViewById(R.id.btn_zhibotuiliu).performClick();
        // The menu's Intent carries no url, sid or bill extras, so the bill id reaches the server
        // as the text null.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        TuiLiuActivity activity = Robolectric.buildActivity(TuiLiuActivity.class, intent).setup().get();
        Button push = (Button) activity.findViewById(R.id.btn_chushihua);
        push.performClick();
        // no url: the pusher reports an SDK error, the screen still flips and reports the (null) bill
        assertEquals("停止推流", push.getText().toString());
        assertFalse((Boolean) pusherState(activity, "pushing"));
        boolean logged = false;
        // The pusher's refusal shows only in the log under this tag, so any entry containing the
        // message counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("========onSDKError")) {
            logged |= item.msg.contains("invalid push url");
        }
        assertTrue(logged);
        assertEquals("livestart", awaitLiveState("null", "livestart"));
        push.performClick();
        assertEquals("开始推流", push.getText().toString());
        assertEquals("livestop", awaitLiveState("null", "livestop"));
    }
}
