/*
 * Prepares process-wide state when the app starts. It first publishes the Application object
 * through the companion property. It then starts Bugly crash reporting and Sensors analytics,
 * which reports to the server address from NetConst.
 */
package cn.belnelix.cxt

import android.app.Application
import cn.belnelix.cxt.delegate.NotNullSingleValueVar
import cn.belnelix.cxt.network.NetConst
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tencent.bugly.crashreport.CrashReport

class App : Application() {

    companion object {
        var instance: App by NotNullSingleValueVar()
    }

    override fun onCreate() {
        super.onCreate()
        // This is set before any SDK call so that code run by the setup below can already read
        // App.instance.
        instance = this
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        val saConfigOptions = SAConfigOptions(NetConst.SA_SERVER_URL)
        //信息采集范围，系统内置了四种自动采集事件：
        //APP_START 开启事件；APP_END 关闭事件；APP_CLICK 点击事件；APP_VIEW_SCREEN 页面浏览事件；
        //15 为这四种事件的组合
        saConfigOptions.setAutoTrackEventType(15)
                // 关闭 log
                .enableLog(false)
        SensorsDataAPI.startWithConfigOptions(this, saConfigOptions)
    }
}
