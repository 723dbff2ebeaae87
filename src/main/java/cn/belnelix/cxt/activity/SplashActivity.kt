/*
 * Shows a splash screen that fades in three images, then routes the user to MainActivity either
 * after a short wait or only after they accept the privacy terms. Acceptance is stored through the
 * Preference delegate, so later launches skip the dialog. onCreate starts the Glide loads and then
 * calls showPrivacyDialog, which chooses the route.
 */
package cn.belnelix.cxt.activity

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import cn.belnelix.cxt.BaseActivity
import cn.belnelix.cxt.MainActivity
import cn.belnelix.cxt.R
import cn.belnelix.cxt.delegate.Preference
import cn.belnelix.cxt.utils.Constants
import cn.belnelix.cxt.utils.Utils

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.ViewPropertyTransition
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

/**
 * 启动页
 */
class SplashActivity : BaseActivity() {
    //是否已同意隐私协议
    private var privacyDlg: Boolean by Preference(Constants.SPKEY.PRIVACY_DLG, false)
    /**
     * One animator is shared by all three Glide loads. It sets alpha to 0 first, so each view
     * starts hidden before the 0-to-1 fade begins.
     */
    var animator = object : ViewPropertyTransition.Animator {
        override fun animate(view: View) {
            view.alpha = 0f
            val fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            // Each image fades over 1000 ms, starting when its own load completes.
            fadeAnim.duration = 1000
            fadeAnim.start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Glide.with(this)
            .load(R.drawable.ic_splash2)
            .transition(GenericTransitionOptions.with(animator))
            .into(findViewById<ImageView>(R.id.iv2))
        Glide.with(this)
            .load(R.drawable.ic_splash3)
            .transition(GenericTransitionOptions.with(animator))
            .into(findViewById<ImageView>(R.id.iv3))
        Glide.with(this)
            .load(R.drawable.ic_splash4)
            .transition(GenericTransitionOptions.with(animator))
            .into(findViewById<ImageView>(R.id.iv4))
        // This is called right after the loads are queued, so the dialog or the wait runs while
        // the images fade in.
        showPrivacyDialog()
    }

    /**
     * 协议弹窗
     */
    private fun showPrivacyDialog() {
        if (privacyDlg) {
            // The user agreed on an earlier launch: wait 2 s, which is longer than the 1 s
            // fades, then open MainActivity. Leaving the splash first cancels the wait.
            lifecycleScope.launch(Dispatchers.Main) {
                delay(2000)
                startActivity<MainActivity>()
                finish()
            }
        } else {
            // The dialog is shown only when no acceptance is stored. Back and outside touches
            // cannot close it, and the reject action only shows a toast and leaves privacyDlg
            // false.
            QMUIDialog.MessageDialogBuilder(this).setTitle("安途隐私协议")
                .setMessage(
                    Utils.generateSp(
                        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0),
                        "    感谢您使用安途，为了保护您的个人信息安全，我们将依据《安途用户协议》和《隐私协议》来帮助您了解：" +
                                "我们如何收集个人信息、如何使用及存储个人信息以及您享有的相关权利。 " +
                                "在您使用安途的服务前，请务必仔细阅读《安途用户协议》和《隐私协议》以了解详细内容。 \n" +
                                "    如果您同意，请点击“同意”并开始使用我们的服务。",
                        this
                    )
                ).setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .addAction(
                    "不同意"
                ) { _, _ ->
                    Toast.makeText(this@SplashActivity, "您需要同意相关协议方可使用本软件", Toast.LENGTH_SHORT)
                        .show()
                }
                .addAction("同意") { dialog, _ ->
                    privacyDlg = true
                    // privacyDlg was set just above, so the next launch takes the delayed route.
                    dialog.dismiss()
                    startActivity<MainActivity>()
                    // finish removes the splash, so pressing back in MainActivity does not return
                    // here.
                    finish()
                }.create(R.style.qmui_dlg).show()
        }
    }
}
