// Stand-in for the Alibaba live pusher SDK (com.alivc.live.pusher), which is not served: only what TuiLiuActivity uses.
package com.alivc.live.pusher;

public interface AlivcLivePushErrorListener {
    void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error);

    void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error);
}
