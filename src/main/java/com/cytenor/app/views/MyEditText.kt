package com.cytenor.app.views

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

/**
 * CyteNor Custom Edit Text, used in layouts and looked up by the screens.
 */
class MyEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatEditText(context, attrs)
