// A stand-in for Fabric (io.fabric.sdk.android), which is not served: kits do nothing.
package io.fabric.sdk.android;

/** A Fabric kit such as Crashlytics. */
public abstract class Kit {
}
