package cn.belnelix.cxt.utils

import android.text.method.ReplacementTransformationMethod

/**
 * Draws lower-case letters in capitals when allCaps is set; the text itself is unchanged.
 */
class AllCapTransformationMethod(private val allCaps: Boolean) : ReplacementTransformationMethod() {
    private val lower = ('a'..'z').toList().toCharArray()
    private val upper = ('A'..'Z').toList().toCharArray()

    override fun getOriginal(): CharArray = lower

    override fun getReplacement(): CharArray = if (allCaps) upper else lower
}
