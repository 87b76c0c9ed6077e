/*
 * Holds app-wide constants and static helpers in a companion object, so callers use them without
 * an instance. The helpers wrap activity navigation (plain start, circular-reveal start, animated
 * finish), window and view styling, and the choice of back-arrow direction from the language
 * stored through SharedPrefHelper. Most helpers catch and print any exception, so a failure leaves
 * the screen as it was instead of crashing. None keep state between calls.
 */
package com.cytenor.app.util.apphelper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Spinner

import com.cytenor.app.R
import com.cytenor.app.util.sharedpreference.SharedPrefHelper

class AppConfigHelper {

    companion object {
        val APP_NUMBER = "123456789"
        val MY_PROFILE_ID = 3
        val MAIN_FRAMENT_ID = 1
        val MORE_ID = 4
        val RESERVATION_ID = 2

        val EMAIL_CONTAT = "info@mail.example"
        val ENGLISH_LANGUAGE = "en"
        val ARABIC_LANGUAGE = "ar"
        val LANGAUGE_KEY_INTENT = "langaugeIntent"
        val DRIVER_INTTENT = "nearestDriver"
        val CURRENT_LOCATION_VM = "currentLocation_viewmodel"
        val PICK_LOCATION_VM = "pickLocation_viewmodel"
        /**
         * Endpoint paths below have no leading slash, so appending one to BASE_URL, which ends in
         * "/", gives a single separator, e.g. BASE_URL + LOGIN_URL.
         */
        const val BASE_URL = "https://api-host.example/api/"
        const val BASE_URL2 = "https://api-host.example/"
        public const val LOGIN_URL = "oauth/token"
        public const val REGISTER_URL = "sign-up"
        public const val PROFILE_DATA_URL = "passenger"
        public const val UPDATE_PROFILE_URL = "passenger-update"
        public const val ABOUT_URL = "about"
        public const val RESET_PASSWORD_URL = "passenger-reset-password"
        public const val GET_NEAREST_DRIVER_URL = "get-nearest-driver"
        public const val PHOTO_URL = "about"
        public const val ROUTE_URL = "&key=YOUR_API_KEY&"

        val MIN_NUMBER_OF_PSSWORD = 6
        val MIN_NUMBER_OF_NAME = 10
        val MAX_NUMBER_OF_NAME = 30
        val MAX_NUMBER_OF_PHONE = 11
        val CHANGE_PASSWORD_DIALOG_TAG = "changePassword"
        /**
         * The two request codes differ, so a permission result callback can tell the camera
         * request from the storage request.
         */
        val CAMERA_PERMISSION_REQUEST_CODE = 1
        val EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2


        /**
         * FLAG_LAYOUT_NO_LIMITS lets the window's content lay out past the screen insets, under
         * the status bar; it is applied only from API 19 up, and older versions keep the default
         * layout.
         */
        fun transparentHeader(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
            }
        }

        fun changeBackArrow(activity: Activity, iv_back_arrow: ImageView) {
            // Arabic reads right to left, so the back arrow points right; any other stored value,
            // or none, gets the left arrow.
            if (SharedPrefHelper.getSharedString(
                    activity,
                    SharedPrefHelper.SHARED_PREFERENCE_LANGUAGE_KEY
                ) == ARABIC_LANGUAGE
            )
                iv_back_arrow.setImageResource(R.drawable.ic_right_arrow_key)
            else
                iv_back_arrow.setImageResource(R.drawable.ic_left_arrow_key)

        }

        /**
         * Bitmap.createBitmap throws for a zero width or height, so call this only after the view
         * has been laid out.
         */
        fun getBitmapFromView(view: View): Bitmap {
            //Define a bitmap with the same size as the view
            val returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            //Bind a canvas to it
            val canvas = Canvas(returnedBitmap);
            //Get the view's background
            val bgDrawable = view.getBackground();
            if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
                bgDrawable.draw(canvas);
            else
            //does not have background drawable, then draw white background on the canvas
                canvas.drawColor(Color.WHITE);
            // draw the view on the canvas
            view.draw(canvas);
            //return the bitmap
            return returnedBitmap;
        }


        fun startRevealActivity(
            context: Activity, view: View,
            activityClass: Class<*>, isFinish: Boolean
        ) {
            try {
                // Center in the parent's coordinates; width / 2 is integer division before it is
                // added to the Float x, so x = 40f and width = 101 give 90.0.
                val centerX = view.x + view.width / 2
                val centerY = view.y + view.height / 2
                val intent = Intent(context, activityClass)
                intent.putExtra(RevealAnimation.EXTRA_CIRCULAR_REVEAL_X, centerX)
                intent.putExtra(RevealAnimation.EXTRA_CIRCULAR_REVEAL_Y, centerY)
                ActivityCompat.startActivity(context, intent, null)
                // Zero animations suppress the default transition so the target can run its own
                // reveal from the center passed in the extras.
                context.overridePendingTransition(0, 0)
                if (isFinish) {
                    context.finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun makeTransparent(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
            }
        }

        fun gotoActivity(context: Activity, activityClass: Class<*>, isFinish: Boolean) {
            try {
                val intent: Intent
                intent = Intent(context, activityClass)
                // CLEAR_TOP makes an instance of the target already in the task come to the front
                // by closing the activities above it, and NO_ANIMATION skips the transition.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                // Finishing after startActivity removes the caller from the back stack, so Back
                // skips it.
                if (isFinish) {
                    context.finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun calculateCurrentDistanceToPosition(
            mLayoutManager: LinearLayoutManager,
            targetPosition: Int
        ): Int {
            // Returns -1 when no item is fully visible.
            val currentVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition()
            val itemViewHeight = 370
            // Example: targetPosition 5 with last fully visible position 2 gives 5 * 370 - 2 =
            // 1848; with no fully visible item, -1 makes it 1851.
            val distance = targetPosition * itemViewHeight - currentVisibleItemPosition
            return distance

        }

        fun rippleBGStyel(context: Context, view: View) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    val typedValue = TypedValue()
                    // resolveRefs true follows attribute references, so resourceId names the
                    // actual drawable the theme uses for touch feedback.
                    context.theme.resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        typedValue,
                        true
                    )
                    view.setBackgroundResource(typedValue.resourceId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun setOffetsSpinner(spinner: Spinner) {
            try {
                // The offset is in pixels and is set only below Lollipop; newer versions keep the
                // spinner's default offset.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    spinner?.setDropDownVerticalOffset(30)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun finishActivity(activity: Activity) {
            try {
                activity.overridePendingTransition(
                    R.anim.slide_in,
                    R.anim.slide_out
                );
                activity.finish();
            } catch (e: Exception) {
                // If the transition call throws, the activity is still finished.
                activity.finish();
                e.printStackTrace()
            }
        }

    }

}
