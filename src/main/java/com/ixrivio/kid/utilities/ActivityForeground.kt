package com.ixrivio.kid.utilities

import android.app.Activity
import com.ixrivio.kid.controllers.ActivityManager

object ActivityForeground {
    /** True while the app is resumed and activity is the top one. */
    fun isForeground(activity: Activity): Boolean =
            ActivityManager.instance.isForeground() && ActivityManager.instance.getTopActivity() === activity
}
