// Stand-in for the AR SDK's com.drasarex.sdk.listener.ModelShowListener (SDK not available).
package com.drasarex.sdk.listener;

/** Told which product a placed or recognised model stands for. */
public interface ModelShowListener {
    void showModel(String index, boolean load);
}
