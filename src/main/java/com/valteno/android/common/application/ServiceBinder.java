/*
 * Binder handed to bound clients; it holds the state service that created it.
 */
package com.valteno.android.common.application;

import android.os.Binder;

/**
 * Binder returned by WDTApplicationStateService.
 *
 */
final public class ServiceBinder extends Binder {
	final WDTApplicationStateService service;
	
	public ServiceBinder(WDTApplicationStateService service) {
		super();
		this.service = service;
	}
}
