/*
 * Base for the app's activities: after the normal onCreate, it switches the status bar to light
 * mode through QMUIStatusBarHelper.
 */
package cn.belnelix.cxt

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
