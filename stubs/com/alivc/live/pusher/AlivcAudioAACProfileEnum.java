// Stand-in for the Alibaba live pusher SDK (com.alivc.live.pusher), which is not served: only what TuiLiuActivity uses.
package com.alivc.live.pusher;

public enum AlivcAudioAACProfileEnum {
    AAC_LC
}
