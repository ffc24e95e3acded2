/*
 * Holds Robolectric shadows for the tab and activity-group classes; they add nothing, so the
 * framework's own code runs. It also has one shadow for a class outside the public SDK, whose
 * sandbox check always answers false.
 */
package com.weltemex.health;

import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows that let the real TabHost, TabSpec and ActivityGroup code run, and let tab
 * activities start under SDK 35.
 */
public class TestShadows {

	@Implements(TabHost.class)
	public static class ShadowTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class ShadowActivityGroup extends ShadowActivity {
	}

	/**
	 * The class is not in the public SDK, so it is named by string with isInAndroidSdk = false.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(android.content.Context context, Intent intent) {
			return false;
		}
	}
}
