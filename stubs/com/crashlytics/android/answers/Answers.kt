// Stand-in for Crashlytics Answers (com.crashlytics.android.answers), not served here: a kit that
// reports nothing.
package com.crashlytics.android.answers

import io.fabric.sdk.android.Kit

class Answers : Kit()
