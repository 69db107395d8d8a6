// Stand-in for the Alibaba live pusher SDK (com.alivc.live.pusher), which is not served: only what TuiLiuActivity uses.
package com.alivc.live.pusher;

public interface AlivcLivePushInfoListener {
    void onPreviewStarted(AlivcLivePusher pusher);

    void onPreviewStoped(AlivcLivePusher pusher);

    void onFirstFramePreviewed(AlivcLivePusher pusher);

    void onPushStarted(AlivcLivePusher pusher);

    void onPushPauesed(AlivcLivePusher pusher);

    void onPushResumed(AlivcLivePusher pusher);

    void onPushStoped(AlivcLivePusher pusher);

    void onPushRestarted(AlivcLivePusher pusher);

    void onDropFrame(AlivcLivePusher pusher, int before, int after);

    void onAdjustBitRate(AlivcLivePusher pusher, int current, int target);

    void onAdjustFps(AlivcLivePusher pusher, int current, int target);
}
