/*
 * Shows one ad as a full-screen, centered dialog. The layout is set when the dialog is built, and
 * the image is loaded each time the dialog is shown. Tapping the image logs an analytics event and
 * opens the ad link in WebActivity. The close button, wired in onCreate, dismisses the dialog.
 */
package cn.belnelix.cxt.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import cn.belnelix.cxt.R
import cn.belnelix.cxt.entity.bean.Ad
import cn.belnelix.cxt.webview.WebActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qmuiteam.qmui.kotlin.onClick
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

class AdDialog(
    context: Context,
    ad: Ad
) : Dialog(context, R.style.dialog) {

    var ad: Ad

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ivClose: ImageView = findViewById(R.id.iv_close)
        ivClose.onClick {
            dismiss()
        }
    }


    /**
     * 设置要显示的布局
     */
    init {
        // Runs in the constructor, so the views already exist when show() looks them up before
        // calling super.show().
        setContentView(R.layout.dialog_ad)

        val dialogWindow = window
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER)
        }
        if (dialogWindow != null) {
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        this.ad = ad
    }


    override fun show() {

        // Center-crops the image and rounds its corners by 8 pixels; the click listener below is
        // set again on each show, replacing the previous one.
        Glide.with(context).load(ad.img)
                .apply(RequestOptions.bitmapTransform(RoundedCornerCenterCrop(8)))
                .dontAnimate()
                .into(findViewById<ImageView>(R.id.iv_ad))

        findViewById<ImageView>(R.id.iv_ad).onClick {
           SensorsDataAPI.sharedInstance().track("onPopAdsClick")
            val intent = Intent(context, WebActivity::class.java);
            intent.putExtra("url", ad.link)
            ContextCompat.startActivity(context, intent, Bundle());
        }
        super.show()
    }

}
