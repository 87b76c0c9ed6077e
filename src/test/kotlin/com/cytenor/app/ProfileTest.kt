/*
 * Drives MainActivity's profile screen under Robolectric against the server that
 * TestSupport.signIn selects, after signIn has made and signed in a fresh account before each
 * test. profile() builds MainActivity, opens row 2 through MainScreenTest.openRow, and waits until
 * the e-mail field shows that account's address, so each test starts from a loaded profile. The
 * tests cover phone validation and saving, the change-password dialog, and the photo picker. The
 * photo test registers MediaStoreProvider, which resolves camera and gallery Uris to files kept in
 * the shared images map.
 */
package com.cytenor.app

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.Spinner
import com.cytenor.app.TestSupport.PASSWORD
import com.cytenor.app.TestSupport.api
import com.cytenor.app.TestSupport.waitUntil
import com.cytenor.app.dialogs.ChangePasswordDialog
import com.cytenor.app.model.User
import com.cytenor.app.ui.MainActivity
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.sharedpreference.SharedPrefHelper
import com.cytenor.app.util.webservicehelper.ApiEndPoint
import com.cytenor.app.views.MyEditText
import com.mlsdev.rximagepicker.HiddenActivity
import com.trabiza.app.dialogs.MediaBottomSheetDialog
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/** The device's media store: each image id points at one file on the device; inserting makes a new one. */
class MediaStoreProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Answers two kinds of query. A query on EXTERNAL_CONTENT_URI itself returns one DATA row
     * holding the path of images[first selection argument]; null args or an unknown id throw. Any
     * other Uri, such as .../images/media/7, returns one document_id row, here "image:7".
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
            return MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(ProfileTest.images[args!![0]]!!.path)) }
        }
        return MatrixCursor(arrayOf("document_id")).apply { addRow(arrayOf("image:" + uri.lastPathSegment)) }
    }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // New ids count on from 100 plus the map size. With only "7" stored, the first insert gets
        // id "101" and a cache file named by DISPLAY_NAME.
        val id = (100 + ProfileTest.images.size).toString()
        ProfileTest.images[id] = File(context!!.cacheDir, values!!.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        return Uri.withAppendedPath(uri, id)
    }
    /**
     * MODE_CREATE is added to any requested mode, so writing to a freshly inserted id creates its
     * file. The last path segment must be a key in images.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(ProfileTest.images[uri.lastPathSegment], ParcelFileDescriptor.parseMode(mode) or ParcelFileDescriptor.MODE_CREATE)
    /**
     * Delete and update change nothing and report zero rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {

    companion object {
        /**
         * Kept in the companion so the provider instance that Robolectric creates and the test
         * code share one id-to-file map.
         */
        val images = HashMap<String, File>()
    }

    private lateinit var email: String

    @Before
    fun setUp() {
        // The returned e-mail is what profile() waits for and what later assertions compare
        // against.
        email = TestSupport.signIn(RuntimeEnvironment.getApplication(), "Profile Person Name")
    }

    private fun profile(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MainScreenTest.openRow(activity, 2)
        // Before the row is open, findViewById may give null. null?.text.toString() then yields
        // "null", which keeps the loop waiting instead of throwing.
        waitUntil { activity.findViewById<MyEditText>(R.id.tvEmail)?.text.toString() == email }
        return activity
    }

    /**
     * Only the phone is changed; every other field keeps what the screen already shows before the
     * update button is pressed.
     */
    private fun update(activity: Activity, phone: String) {
        activity.findViewById<MyEditText>(R.id.edt_phone).setText(phone)
        activity.findViewById<View>(R.id.btnUpdate).performClick()
    }

    @Test
    fun profileShowsTheServersDataAndUpdatesAValidPhoneAndGender() {
        val activity = profile()
        assertEquals("Profile Person Name", activity.findViewById<MyEditText>(R.id.edtFullName).text.toString())
        // A freshly registered account shows gender position 0.
        assertEquals(0, activity.findViewById<Spinner>(R.id.spGender).selectedItemPosition)

        update(activity, "")
        assertEquals(activity.getString(R.string.enter_phone), ShadowToast.getTextOfLatestToast())
        update(activity, "012345678901")
        assertEquals(activity.getString(R.string.minimum_phone_length), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())

        activity.findViewById<Spinner>(R.id.spGender).setSelection(1)
        // An 11-digit phone with gender position 1 is accepted; the server then reports that
        // gender as "female".
        update(activity, "01555555555")
        // A successful save restarts MainActivity; waiting for that start also waits for the
        // server reply.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(activity.getString(R.string.update_profile_success), ShadowToast.getTextOfLatestToast())
        val stored = SharedPrefHelper.getSharedOBJECT(activity, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY) as User
        assertEquals("01555555555", stored.phone)
        // Reads the profile straight from the server with the stored token, so the check does not
        // depend on the screen's own copy.
        val onServer = api().getProfileData("application/json", "Bearer " +
                SharedPrefHelper.getSharedString(activity, SharedPrefHelper.SHARED_PREFERENCE_ACCESS_TOKEN_KEY)).blockingFirst()
        assertEquals("01555555555", onServer.phone)
        assertEquals("female", onServer.gender)

        // Opened again, from the server's answer alone, then from the stored user alone.
        SharedPrefHelper.setSharedOBJECT(activity, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY, "")
        // With the stored user cleared to "", position 1 can only come from the server's answer.
        val fromServer = profile()
        waitUntil { fromServer.findViewById<Spinner>(R.id.spGender).selectedItemPosition == 1 }
        // Loopback port 1 is not expected to answer, so the next screen has to show the user
        // stored when fromServer loaded. The next test's signIn calls useServer, which sets the
        // property back.
        System.setProperty(ApiEndPoint.BASE_URL_PROPERTY, "http://127.0.0.1:1/")
        val fromStored = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MainScreenTest.openRow(fromStored, 2)
        assertEquals(email, fromStored.findViewById<MyEditText>(R.id.tvEmail).text.toString())
        assertEquals(1, fromStored.findViewById<Spinner>(R.id.spGender).selectedItemPosition)
    }

    /**
     * Idling the main looper after the click commits the dialog's fragment transaction, so
     * findFragmentByTag can find it. The three steps must run in this order.
     */
    private fun changePassword(activity: MainActivity, oldPassword: String, newPassword: String) {
        activity.findViewById<View>(R.id.tvpassword).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(AppConfigHelper.CHANGE_PASSWORD_DIALOG_TAG) as ChangePasswordDialog
        dialog.view!!.findViewById<MyEditText>(R.id.edtOldPassword).setText(oldPassword)
        dialog.view!!.findViewById<MyEditText>(R.id.edtNewPassword).setText(newPassword)
        dialog.view!!.findViewById<View>(R.id.btnChangePassword).performClick()
    }

    @Test
    fun changePasswordNeedsTheOldPassword() {
        val activity = profile()
        changePassword(activity, "not-the-password", "newsecret1")
        // A wrong old password leaves the account unchanged, so the same helper can then be run
        // with the real one.
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.old_password_incorrect) }
        changePassword(activity, PASSWORD, "newsecret1")
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.reset_password_success) }
        // Logging in directly against the server with the new password shows the change reached
        // it.
        assertTrue(api().login("application/json", email, "newsecret1").blockingFirst().access_token.isNotBlank())
    }

    /**
     * The idle commits the bottom sheet. first() throws if no MediaBottomSheetDialog was added.
     */
    private fun openPhotoSheet(activity: MainActivity): MediaBottomSheetDialog {
        activity.findViewById<View>(R.id.lyProfile).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<MediaBottomSheetDialog>().first()
    }

    /**
     * Throws ClassCastException if the avatar's drawable is not a BitmapDrawable.
     */
    private fun avatar(activity: MainActivity) = (activity.findViewById<CircleImageView>(R.id.ivlogo).drawable as BitmapDrawable).bitmap

    /**
     * Writes a blank ARGB image of the given size as PNG (lossless, so the quality 100 has no
     * effect). use closes the stream, which the provider-backed Uris need before the file is read.
     */
    private fun writeImage(out: OutputStream, width: Int, height: Int) =
            out.use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

    @Test
    fun photoFromCameraOrGalleryIsResizedAndShownInTheAvatar() {
        val application = RuntimeEnvironment.getApplication()
        // Grants storage and camera together, since gallery and camera are both exercised below.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Id "7" is the gallery image: 1000x600 pixels in picked.png.
        images["7"] = File(application.cacheDir, "picked.png")
        writeImage(FileOutputStream(images["7"]), 1000, 600)
        // Registered under MediaStore.AUTHORITY so content-resolver calls on media Uris reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val activity = profile()

        // The camera is opened through the picker alone; it writes the photo into the given Uri.
        fun takePhoto(write: (OutputStream) -> Unit) {
            openPhotoSheet(activity).view!!.findViewById<View>(R.id.lyCamera).performClick()
            // generateSequence drains every started-for-result intent until it yields null. The
            // list therefore holds all of them, not just the first.
            val started = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }.toList()
            assertEquals(listOf(HiddenActivity::class.java.name), started.map { it.component?.className })
            // The picker activity is built from the intent it was launched with and starts the
            // capture intent itself.
            val picker = Robolectric.buildActivity(HiddenActivity::class.java, started[0]).setup().get()
            val camera = shadowOf(picker).nextStartedActivityForResult.intent
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
            // The write lambda acts as the camera: it fills the stream opened on the EXTRA_OUTPUT
            // Uri that the picker supplied.
            write(application.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!)
            // RESULT_OK with null data, because the photo is in the output Uri rather than the
            // result intent.
            shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // A 600x1200 photo becomes 250x500. The longer side is cut to 500, a factor of 500/1200,
        // and 600 scales to 250, keeping the 1:2 ratio.
        takePhoto { writeImage(it, 600, 1200) }
        assertEquals(250, avatar(activity).width)
        assertEquals(500, avatar(activity).height)

        // A camera that returns an empty photo leaves the avatar as it was, and no error goes unhandled.
        val unhandled = ArrayList<Throwable>()
        // Collects errors that RxJava would otherwise send to its global handler. Resetting to
        // null afterwards restores the default so later code is unaffected.
        RxJavaPlugins.setErrorHandler { unhandled.add(it) }
        // Closing without writing leaves an empty file behind the output Uri.
        takePhoto { it.close() }
        RxJavaPlugins.setErrorHandler(null)
        assertEquals(emptyList<Throwable>(), unhandled)
        // A width still at 250 shows the previous avatar was kept.
        assertEquals(250, avatar(activity).width)

        openPhotoSheet(activity).view!!.findViewById<View>(R.id.lyGallery).performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // The Uri ends in "7", so the provider's two query paths lead to picked.png.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")))
        // 1000x600 becomes 500x300 by the same rule: the longer side goes to 500 (half) and 600
        // halves to 300.
        assertEquals(500, avatar(activity).width)
        assertEquals(300, avatar(activity).height)
    }
}
