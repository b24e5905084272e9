/*
 * Keeps a process-wide, registration-ordered list of activities that callers maintain with
 * addActivity and removeActivity. removeAllActivity finishes every listed activity and empties the
 * list. exitApp does the same, then asks the system to kill this package's background processes
 * and ends the process.
 */
package vc.xandroid.core.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import vc.xandroid.core.XBaseActivity
import vc.xandroid.core.XBaseApp

class AppActivityManager private constructor() {

    companion object {
        private val activities: MutableList<Activity> by lazy { ArrayList<Activity>() }

        fun removeAllActivity() {
            try {
                for (activity in activities) {
                    activity.finish()
                }
                activities.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun addActivity(activity: Activity) {
            activities.add(activity)
        }

        fun removeActivity(activity: Activity) {
            activities.remove(activity)
        }

        fun exitApp() {
            try {
                removeAllActivity()
                val am = XBaseApp.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                am.killBackgroundProcesses(XBaseApp.context.packageName)
                System.exit(0)
            } catch (ignored: Exception) {
            }
        }

        fun getPreActivity(currentActivity: Activity): XBaseActivity? {
            val index = activities.indexOf(currentActivity)
            // Index 0 or an unregistered activity (-1) gives null; for [A, B, C] and C it returns
            // B, cast to XBaseActivity.
            return if (index > 0) activities[index - 1] as XBaseActivity else null
        }
    }
}
