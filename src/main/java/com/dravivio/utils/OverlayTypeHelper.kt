package com.dravivio.utils

import android.os.Build
import android.view.WindowManager

object OverlayTypeHelper {
    /** The window type an app may draw over other apps with: TYPE_APPLICATION_OVERLAY from API 26. */
    @Suppress("DEPRECATION")
    fun overlayType(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
}
