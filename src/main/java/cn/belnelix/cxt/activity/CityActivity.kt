/*
 * Shows the city list loaded by CityViewModel and hands the caller's city to the adapter. The pick
 * does not come straight from the adapter. It arrives as a post on the LiveEventBus CHANGE_CITY
 * key, and the activity then returns it as the "city" result extra and closes.
 */
package cn.belnelix.cxt.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.belnelix.cxt.BaseActivity
import cn.belnelix.cxt.R
import cn.belnelix.cxt.adapter.CityListAdapter
import cn.belnelix.cxt.entity.bean.City
import cn.belnelix.cxt.utils.EventBusKeys
import cn.belnelix.cxt.viewmodel.CityViewModel
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUITopBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 选择城市页面，选中的城市通过 "city" 结果返回
 */
class CityActivity : BaseActivity() {

    private val viewModel by viewModels<CityViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_city)

        findViewById<QMUITopBar>(R.id.topbar).setTitle("选择城市")
        findViewById<QMUITopBar>(R.id.topbar).addLeftBackImageButton().onClick { finish() }

        // This is null when the caller sends no city. It is only passed on to the adapter.
        val city:City? = intent.getParcelableExtra("city")

        viewModel.getCityList().observe(this, { res ->
            if (res.success) {
                // The adapter is created only when the result succeeds, so on failure the list
                // stays empty.
                val listAdapter = CityListAdapter(this, res.data, city)
                findViewById<RecyclerView>(R.id.list).adapter = listAdapter
                listAdapter.setFooterView(true)
            }
        })

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)

        // Any CHANGE_CITY post seen while this screen observes ends it with RESULT_OK.
        LiveEventBus.get(EventBusKeys.CHANGE_CITY, City::class.java).observe(this) { city ->
            val intent = Intent().putExtra("city", city)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
