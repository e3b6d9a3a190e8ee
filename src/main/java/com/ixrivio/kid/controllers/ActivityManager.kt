/*
 * Keeps a process-wide record of open activities and of whether the app is in the foreground. init
 * builds the single instance and registers it for activity lifecycle events; instance throws until
 * then. Callers add and remove activities explicitly, because the created and destroyed callbacks
 * do nothing. The started and stopped callbacks count visible activities and report the move to
 * foreground or background through appStatusTrack, while the resumed flag backs isForeground.
 */
package com.ixrivio.kid.controllers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import androidx.lifecycle.MutableLiveData
import com.ixrivio.kid.ui.BaseActivity
import com.ixrivio.kid.utilities.appStatusTrack
import com.orhanobut.logger.Logger
import java.util.Vector

class ActivityManager(application: Application) : Application.ActivityLifecycleCallbacks {


    companion object {
        @Volatile
        private var sInstance: ActivityManager? = null

        val instance: ActivityManager get() {
            return sInstance
                    ?: throw ManagerNotInitException("ActivityManager not initialized yet!")
        }

        /**
         * Uses double-checked locking on the volatile field, so a later call returns the existing
         * instance and ignores the application passed in.
         */
        fun init(application: Application): ActivityManager {
            return sInstance ?: synchronized(this) {
                sInstance ?: ActivityManager(application).also { sInstance = it }
            }
        }
    }

    /**
     * Kept in insertion order, with the last element treated as the top activity; Vector
     * synchronises each single operation.
     */
    private val activityList = Vector<Activity>()

    val topicRefreshTrigger = MutableLiveData<Unit>()
    private var resumed: Boolean = false
    private var paused: Boolean = false
    /**
     * Number of activities that are started but not yet stopped; zero means no activity is
     * visible.
     */
    private var count = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun addActivity(activity: Activity) {
        activityList.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityList.remove(activity)
    }

    /**
     * Compares fully qualified class names; a subclass of the named activity does not match.
     */
    fun isExist(activityName: String): Boolean {
        activityList.forEach { activity ->
            if (activity.javaClass.name == activityName) {
                return true
            }
        }
        return false
    }

    fun isExist(cls: Class<*>): Boolean {
        activityList.forEach { activity ->
            if (activity.javaClass == cls) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first exact class match in insertion order; the cast holds because the class
     * compared equal.
     */
    fun <T : Activity> getActivity(cls: Class<T>): T? {
        activityList.forEach { activity ->
            if (activity.javaClass == cls) {
                return activity as T
            }
        }
        return null
    }

    fun getTopActivity(): Activity? {
        return if (activityList.size > 0) activityList[activityList.size - 1] else null
    }

    //退出应用
    fun exit() {
        // Finishes every tracked activity, then kills the current process.
        activityList.forEach { activity ->
            activity.finish()
        }
        Process.killProcess(Process.myPid())
        System.exit(0)
    }

    /**
     * Returns false when the list is empty, because a null class never equals t.
     */
    fun <T : Activity> isActivityOnTheTop(t: Class<T>): Boolean {
        val topActivity = getTopActivity()
        return t == topActivity?.javaClass
    }

    /**
     * 到前台
     */
    private fun moveAppToFront(context: Context) {
        val activityManager: android.app.ActivityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        // When appTasks is null or empty, nothing is moved.
        val appsList: MutableList<android.app.ActivityManager.AppTask>? = activityManager.appTasks
        if (appsList != null && appsList.size > 0) {
            appsList.last().moveToFront()
        }
    }


    /**
     * Reflects only the latest resume or pause event, not the started count.
     */
    fun isForeground(): Boolean {
        return this.resumed
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true
        resumed = false
    }

    override fun onActivityResumed(activity: Activity) {
        paused = false
        resumed = true
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // A count of zero before this increment means the app is coming to the foreground,
        // reported with the activity's sessionCode when it is a BaseActivity.
        if (count == 0) {
            Logger.v(">>>>>>>>>>>>>>>>>>>切到前台  lifecycle")
            if (activity is BaseActivity) {
                activity.apply {
                    appStatusTrack(sessionCode, "brinfront", "")
                }
            }
        }
        count++
    }

    override fun onActivityStopped(activity: Activity) {
        // Decrementing first makes the last stop hit zero; for example, A starts (1), B starts
        // (2), A stops (1), B stops (0) and sends "brinback".
        count--
        if (count == 0) {
            if (activity is BaseActivity) {
                activity.apply {
                    appStatusTrack(sessionCode, "brinback", "")
                }
            }
            Logger.v(">>>>>>>>>>>>>>>>>>>切到后台  lifecycle")
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
