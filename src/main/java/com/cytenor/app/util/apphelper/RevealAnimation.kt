package com.cytenor.app.util.apphelper

/**
 * CyteNor circular reveal: the extras that carry the reveal centre to the started screen.
 */
class RevealAnimation {

    companion object {
        val EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X"
        val EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y"
    }
}
