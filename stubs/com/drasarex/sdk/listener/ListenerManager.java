// Stand-in for the AR SDK's com.drasarex.sdk.listener.ListenerManager (SDK not available).
package com.drasarex.sdk.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registry of the SDK's listeners; read from the GL thread, changed from the UI thread. */
public class ListenerManager {
    private static final ListenerManager INSTANCE = new ListenerManager();

    private final List<NativeCallListener> nativeCallListeners = new CopyOnWriteArrayList<NativeCallListener>();
    private final List<EnginePositionListener> enginePositionListeners = new CopyOnWriteArrayList<EnginePositionListener>();
    private final List<ModelShowListener> modelShowListeners = new CopyOnWriteArrayList<ModelShowListener>();

    public static ListenerManager getInstance() {
        return INSTANCE;
    }

    public void addNativeCallListener(NativeCallListener listener) {
        if (!nativeCallListeners.contains(listener)) {
            nativeCallListeners.add(listener);
        }
    }

    public void removeNativeCallListener(NativeCallListener listener) {
        nativeCallListeners.remove(listener);
    }

    public List<NativeCallListener> getNativeCallListeners() {
        return nativeCallListeners;
    }

    public void addEnginePositionListener(EnginePositionListener listener) {
        if (!enginePositionListeners.contains(listener)) {
            enginePositionListeners.add(listener);
        }
    }

    public void removeEnginePositionListener(EnginePositionListener listener) {
        enginePositionListeners.remove(listener);
    }

    public List<EnginePositionListener> getEnginePositionListeners() {
        return enginePositionListeners;
    }

    public void addModelShowListener(ModelShowListener listener) {
        if (!modelShowListeners.contains(listener)) {
            modelShowListeners.add(listener);
        }
    }

    public void removeModelShowListener(ModelShowListener listener) {
        modelShowListeners.remove(listener);
    }

    public List<ModelShowListener> getModelShowListenerList() {
        return modelShowListeners;
    }
}
