/*
 * Loads remote images into ImageViews through Glide. loadUrl is the plain form with an optional
 * placeholder and transformation; loadUrlForRoundHeader hands the default head image to
 * loadUrlWithRoundLoadDrawable, which rounds the placeholder as well as the image.
 */
package com.zenvatro.kschat

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.zenvatro.kschat.util.dip

/**
 * Loads url into the view. placeholder (0 for none) shows while loading and when the load fails;
 * transformation, when given, is applied to the loaded image.
 */
fun ImageView.loadUrl(url: String, placeholder: Int = 0, transformation: Transformation<Bitmap>? = null) {
    // Glide.with(this) ties the request to the view's host lifecycle, so it is cleared when that
    // host is destroyed.
    var request = Glide.with(this).load(url)
    // 0 stands for no placeholder.
    if (placeholder != 0) {
        request = request.placeholder(placeholder).error(placeholder)
    }
    if (transformation != null) {
        request = request.transform(transformation)
    }
    // into cancels an earlier request on this view, so a recycled row shows only its last url.
    request.into(this)
}

/** A head picture: cropped to fill, 8dp corners, the default head while loading or on failure. */
fun ImageView.loadUrlForRoundHeader(url: String) {
    loadUrlWithRoundLoadDrawable(url, R.mipmap.icon_head_default)
}

/**
 * Loads url with transformation si, e.g. MultiTransformation(CenterCrop(), RoundedCorners(r)).
 * The placeholder shown while loading and on failure gets the same transformation, so it has the
 * same rounded shape as the image. si must transform bitmaps.
 */
fun ImageView.loadUrlWithRoundLoadDrawable(
    url: String,
    placeholder: Int,
    si: Transformation<*> = MultiTransformation(CenterCrop(), RoundedCorners(dip(8)))
) {
    @Suppress("UNCHECKED_CAST")
    val transformation = si as Transformation<Bitmap>
    // placeholder() would draw its drawable untouched, so the placeholder goes through its own
    // transformed request as thumbnail and error instead.
    Glide.with(this).load(url)
        .thumbnail(Glide.with(this).load(placeholder).transform(transformation))
        .error(Glide.with(this).load(placeholder).transform(transformation))
        .transform(transformation)
        .into(this)
}

/** Shows resId while loading and when the load fails. */
fun <T> RequestBuilder<T>.errorResId(resId: Int): RequestBuilder<T> = placeholder(resId).error(resId)

