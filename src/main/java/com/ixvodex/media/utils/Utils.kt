package com.ixvodex.media.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.ContextCompat

/** The image file at [path], or null when it cannot be decoded. */
fun Context.getImageBitmap(path: String): Bitmap? = BitmapFactory.decodeFile(path)

fun ImageView.setImageViewDrawable(resId: Int) = setImageDrawable(ContextCompat.getDrawable(context, resId))

private fun storeUrl(activity: Activity) = "https://play.google.com/store/apps/details?id=" + activity.packageName

/** Opens the app's page in the store app, or in the browser when there is no store app. */
fun rateApp(activity: Activity) {
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    } catch (e: ActivityNotFoundException) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl(activity))))
    }
}

/** Offers the app's store link to any app that shares text. */
fun shareApp(activity: Activity) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, storeUrl(activity))
    activity.startActivity(Intent.createChooser(intent, null))
}
