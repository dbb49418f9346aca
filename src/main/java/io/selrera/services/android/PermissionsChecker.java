/*
 * Answers permission queries for the app through Android APIs and gives each supported permission
 * a short user-facing label. Two special permissions use their own system checks; every other one
 * goes through ContextCompat.checkSelfPermission. It has no dependencies and no setup.
 */
package io.selrera.services.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.common.collect.ImmutableSet;

import io.selrera.core.java.services.Permissions;
import io.selrera.core.service.Service2;
import io.selrera.core.service.Service2.ServiceType;

import java.util.Map;
import java.util.Set;

public class PermissionsChecker extends Permissions {
	@Override
	public boolean hasPermissions(String[] permissions) {
		// Returns false at the first permission not granted and true only when all pass, so an
		// empty array gives true; for example {CAMERA, WRITE_SETTINGS} on API 22 depends on the
		// camera check alone.
		for (String s : permissions) {
			// Notification policy access is checked through NotificationManager, not the runtime
			// permission check. Below API 23 it counts as granted.
			if (s.equals(android.Manifest.permission.ACCESS_NOTIFICATION_POLICY)) {
				if (Build.VERSION.SDK_INT >= 23) {
					NotificationManager notificationManager = (NotificationManager) AndroidApplicationService.getInstance().getApplication().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
					if (!notificationManager.isNotificationPolicyAccessGranted()) {
						return false;
					}
				}
			} else if (s.equals(android.Manifest.permission.WRITE_SETTINGS)) {
				// WRITE_SETTINGS is granted through the system settings screen and checked with
				// Settings.System.canWrite; below API 23 it counts as granted.
				if (Build.VERSION.SDK_INT >= 23) {
					if (!Settings.System.canWrite(AndroidApplicationService.getInstance().getApplication().getApplicationContext())) {
						return false;
					}
				}
			} else if (android.support.v4.content.ContextCompat.checkSelfPermission(AndroidApplicationService.getInstance().getApplication(), s) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getRationale(String permission) {
		// Several permissions share a label, such as both location permissions giving "Location";
		// any permission not listed throws, so each permission the app asks about needs a case
		// here.
		switch (permission) {
			case android.Manifest.permission.RECORD_AUDIO: return "Microphone";
			case android.Manifest.permission.ACCESS_FINE_LOCATION: return "Location";
			case android.Manifest.permission.ACCESS_COARSE_LOCATION: return "Location";
			case android.Manifest.permission.CAMERA: return "Camera";
			case android.Manifest.permission.READ_EXTERNAL_STORAGE: return "Storage";
			case android.Manifest.permission.WRITE_EXTERNAL_STORAGE: return "Storage";
			case android.Manifest.permission.SEND_SMS: return "SMS";
			case android.Manifest.permission.READ_SMS: return "SMS";
			case android.Manifest.permission.READ_PHONE_STATE: return "Phone";
			case android.Manifest.permission.WRITE_SETTINGS: return "Write Settings";
			case android.Manifest.permission.ANSWER_PHONE_CALLS: return "Phone";
			case android.Manifest.permission.ACCESS_NOTIFICATION_POLICY: return "Do not Disturb";
			default: throw new RuntimeException("Missing Friendly name for " + permission);
		}
	}

	@Override
	public Set<? extends ServiceType> getDependencies() {
		return ImmutableSet.of();
	}

	@Override
	public void initialize(Map<? extends ServiceType, ? extends Service2<?>> services) {

	}
}
