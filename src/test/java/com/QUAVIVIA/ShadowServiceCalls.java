package com.QUAVIVIA;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host correction: hands the app's startService and stopService calls to the system's side in
 * Phone, which lists or unlists the service at once and creates, starts or destroys it by a
 * message on the main looper, as Android does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceCalls extends ShadowContextImpl {

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		Phone.serviceCall(service, true);
		return service.getComponent();
	}

	@Implementation
	@Override
	protected boolean stopService(Intent service) {
		return Phone.serviceCall(service, false);
	}
}
