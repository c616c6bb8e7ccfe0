/*
 * Binder returned by onBind that carries the service instance for in-process clients.
 */
package com.elnotec.sdk;

import android.os.Binder;

public final class ServiceBinder extends Binder {

    final ELNOTECService service;

    public ServiceBinder(ELNOTECService service) {
        this.service = service;
    }

}
