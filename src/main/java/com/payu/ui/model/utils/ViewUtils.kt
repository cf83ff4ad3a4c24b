/*
 * Small view helpers that read colours and drawables through ContextCompat, with a resource colour
 * as the fallback for a colour string that cannot be parsed.
 */
package com.payu.ui.model.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat

object ViewUtils {
    /** Uses [color] where it parses as a colour, else the colour resource [defaultColor]. */
    fun updateBackgroundColor(context: Context, view: View, color: String?, defaultColor: Int) {
        val parsed = try {
            // Catching RuntimeException covers both an unknown colour string and a null one, so
            // "#1A73E8" is used as given while null falls back to defaultColor.
            Color.parseColor(color)
        } catch (e: RuntimeException) {
            ContextCompat.getColor(context, defaultColor)
        }
        view.setBackgroundColor(parsed)
    }

    fun getDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)
}
