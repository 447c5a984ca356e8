// Stand-in for Crashlytics (com.crashlytics.android), not served here: a kit that reports nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
