// Stand-in for SmartLoadingView (not served): a button that shows a loading state from start()
// until reset(), and whose onSuccess() calls its listener once done.
package com.lihang.smartloadview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class SmartLoadingView(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    interface AnimationFullScreenListener {
        fun animationFullScreenFinish()
    }

    private var normalText: CharSequence = text

    fun start() {
        normalText = text
        isEnabled = false
        text = "…"
    }

    fun reset() {
        isEnabled = true
        text = normalText
    }

    fun onSuccess(listener: AnimationFullScreenListener) {
        listener.animationFullScreenFinish()
    }
}
