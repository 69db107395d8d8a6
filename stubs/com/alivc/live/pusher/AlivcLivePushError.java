// Stand-in for the Alibaba live pusher SDK (com.alivc.live.pusher), which is not served: only what TuiLiuActivity uses.
package com.alivc.live.pusher;

/** An error reported to AlivcLivePushErrorListener. */
public class AlivcLivePushError {
    private final int code;
    private final String msg;

    AlivcLivePushError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "AlivcLivePushError{code=" + code + ", msg='" + msg + "'}";
    }
}
