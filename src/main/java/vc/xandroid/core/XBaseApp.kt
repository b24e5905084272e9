package vc.xandroid.core

import android.app.Application
import android.content.Context
import vc.xandroid.core.utils.ScreenAutoHelper

/**
 * Application base: keeps the application context in a static field for code that has no
 * context at hand.
 */
open class XBaseApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first: context is lateinit, so reading it before this line throws.
        context = this
        ScreenAutoHelper.getInstance().activate()
    }

    companion object {
        lateinit var context: Context
    }
}
