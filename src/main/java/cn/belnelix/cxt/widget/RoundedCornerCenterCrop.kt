/*
 * Glide bitmap transformation that center-crops an image to the target size and then rounds its
 * corners by radius pixels, taking bitmaps from Glide's pool.
 */
package cn.belnelix.cxt.widget

import android.graphics.Bitmap

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.security.MessageDigest

class RoundedCornerCenterCrop @JvmOverloads constructor(val radius: Int = 0) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return TransformationUtils.roundedCorners(
                pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {

    }
}
