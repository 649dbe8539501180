// A stand-in for Crashlytics (com.crashlytics.android), which is not served: no crash is reported.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash-reporting kit; here it collects and sends nothing. */
public class Crashlytics extends Kit {
}
