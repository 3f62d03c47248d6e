// Stand-in for Fabric's kit base class (not served by any registry): crash reporting is a sign-in-type service that isn't rebuilt, so kits do nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
