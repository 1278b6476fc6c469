package com.mivorio.dev86290.app221258;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final AudioService service;

    AudioServiceConnection(AudioService audioService) {
        this.service = audioService;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService. Any other binder
        // throws ClassCastException.
        this.service.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.service.cacheBound = true;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // The reference is set before the flag and cleared after it, so the flag is true only
        // while a service is held.
        this.service.cacheBound = false;
        this.service.cacheService = null;
    }
}
