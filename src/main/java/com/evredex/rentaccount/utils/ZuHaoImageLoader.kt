/*
 * Glide wrappers that load a URL into an ImageView. The second uses one drawable while loading and
 * on failure, and uses the view's context when none is given.
 */
package com.evredex.rentaccount.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object ZuHaoImageLoader {

    fun displayImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    fun displayImage(context: Context?, url: String?, placeholder: Int, imageView: ImageView) {
        Glide.with(context ?: imageView.context).load(url)
                .apply(RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView)
    }
}
