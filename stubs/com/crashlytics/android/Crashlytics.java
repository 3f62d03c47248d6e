// Stand-in for Crashlytics (not served by any registry): crash reporting is a sign-in-type service that isn't rebuilt, so this kit reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
