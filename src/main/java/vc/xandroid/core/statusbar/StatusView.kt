/*
 * A view that reserves the system status bar height, plus the notch height when a Huawei notch
 * utility reports a notch. The companion helpers reach that utility by reflection through the
 * class loader of XBaseApp.context, and they fall back to no notch on failure. The height is fixed
 * at construction and applied in onMeasure, which takes the full offered width.
 */
package vc.xandroid.core.statusbar

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import vc.xandroid.core.XBaseApp

class StatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * This is computed when the view is built, so XBaseApp.context must already be set; for
     * example, a 72 px status bar and an 80 px notch give 152.
     */
    val barSize: Int =
        resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android")) + (if (hasNotchInScreen()) getNotchSize()[1] else 0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Below API 21 the view collapses to zero size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setMeasuredDimension(
               MeasureSpec.getSize(widthMeasureSpec),
                barSize
            )
        } else {
            setMeasuredDimension(0, 0)
        }
    }

    companion object {
        /**
         * 获取刘海尺寸：width、height
         * int[0]值为刘海宽度
         * int[1]值为刘海高度
         *
         * @return 返回长度为2的数组
         */
        fun getNotchSize(): IntArray {
            // This is returned when reflection throws, so callers then read zero for both width
            // and height.
            val ret = intArrayOf(0, 0)
            try {
                val cl = XBaseApp.context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = cl.getMethod("getNotchSize")
                // The method is called statically, so the class passed as receiver is ignored.
                return get.invoke(cl) as IntArray
            } catch (e: ClassNotFoundException) {
                Log.e("test", "getNotchSize ClassNotFoundException")
            } catch (e: NoSuchMethodException) {
                Log.e("test", "getNotchSize NoSuchMethodException")
            } catch (e: Exception) {
                Log.e("test", "getNotchSize Exception")
            } catch (e: Throwable) {
            }
            return ret
        }

        fun hasNotchInScreen(): Boolean {
            return try {
                val context = XBaseApp.context
                val c = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = c.getMethod("hasNotchInScreen")
                // Any failure, including a missing class or method, yields false.
                get.invoke(c) as Boolean
            } catch (e: Throwable) {
                false
            }
        }
    }

}
