/*
 * Binder returned from a service's onBind so that clients in the same process can call the service
 * object directly.
 */
package com.mivorio.dev86290.app221258;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands the bound service itself to clients in the same process.
 */
public final class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    /**
     * Callers cast the result to the concrete service class they bound to.
     */
    public final Service getService() {
        return service;
    }
}
