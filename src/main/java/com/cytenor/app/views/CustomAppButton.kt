package com.cytenor.app.views

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

/**
 * CyteNor Custom Button, used in layouts and looked up by the screens.
 */
class CustomAppButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatButton(context, attrs)
