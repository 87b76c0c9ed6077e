/*
 * Shows and edits the signed-in user's profile. It loads the profile from the server with the
 * stored bearer token, falls back to the User cached in shared preferences, and sends the edited
 * name, email, phone and gender back. A tap on the profile image opens a media bottom sheet, whose
 * choice returns through onBottomClicked. That choice leads either to the camera through
 * RxImagePicker or to a gallery chooser whose result arrives in onActivityResult; either way the
 * image Uri becomes a file path in getRealPathFromURI, is shrunk by getResizedFile and is only
 * shown locally. Password changes go from ChangePasswordDialog's callback to resetPassword, and
 * network calls run on the io scheduler and deliver on the main thread.
 */
package com.cytenor.app.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import com.cytenor.app.R
import com.cytenor.app.adapter.CustomSipnnerAdpater
import com.cytenor.app.dialogs.ChangePasswordDialog
import com.cytenor.app.model.User
import com.cytenor.app.ui.MainActivity
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.apphelper.AppConfigHelper.Companion.CHANGE_PASSWORD_DIALOG_TAG
import com.cytenor.app.util.apphelper.ValidateData
import com.cytenor.app.util.dialogshelper.DialogsHelper
import com.cytenor.app.util.permissionhepler.AndroidPermission
import com.cytenor.app.util.sharedpreference.SharedPrefHelper
import com.cytenor.app.util.sharedpreference.SharedPrefHelper.Companion.SHARED_PREFERENCE_ACCESS_TOKEN_KEY
import com.cytenor.app.util.sharedpreference.SharedPrefHelper.Companion.SHARED_PREFERENCE_EMAIL_KEY
import com.cytenor.app.util.sharedpreference.SharedPrefHelper.Companion.SHARED_PREFERENCE_LANGUAGE_KEY
import com.cytenor.app.util.sharedpreference.SharedPrefHelper.Companion.SHARED_PREFERENCE_USER_DATA_KEY
import com.cytenor.app.util.webservicehelper.ApiEndPoint
import com.cytenor.app.util.webservicehelper.ApiEndpointInterface
import com.cytenor.app.views.CustomAppButton
import com.cytenor.app.views.CustomTextView
import com.cytenor.app.views.MyEditText
import com.mlsdev.rximagepicker.RxImagePicker
import com.mlsdev.rximagepicker.Sources
import com.trabiza.app.dialogs.MediaBottomSheetDialog

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts as its own click listener for the update button, the password text and the profile image,
 * and as the bottom sheet's listener, so every user action enters through onClick or
 * onBottomClicked.
 */
class ProfileFragment : Fragment(), View.OnClickListener, MediaBottomSheetDialog.MediaBottomSheetListener
{

    // Root view from onCreateView, kept because getView() still returns null while onCreateView
    // runs; setUserData and updateProfile read their views through it.
    private lateinit var v: View
    // Order matters: index 0 is male and index 1 is female, and setUserData and updateProfile map
    // gender to and from these positions.
    private lateinit var genderList: ArrayList<String>
    private lateinit var adpater: CustomSipnnerAdpater
    private var objFragmentTransaction: FragmentTransaction? = null
    private var objChangePasswordDialog: ChangePasswordDialog? = null
    // Profile read back from shared preferences when the email field is still empty; see
    // setUserData.
    private var user: User? = null

    // Request codes that onBottomClicked passes to openCamera and chooseImage; PICK_IMAGE_REQUEST
    // is the code onActivityResult tests for.
    private val CAPTURE_IMAGE_REQUEST = 2
    private var PICK_IMAGE_REQUEST = 1

    private var uriPath: String? = null
    private var mediaFile: File? = null
    // Uri of the most recent image, set by the camera callback and by a gallery result before it
    // is resolved to a path.
    private var filePath: Uri? = null
    private var mediaStorageDir: File? = null
    private var objAndroidPermission: AndroidPermission? = null
    private var isChooseImageFromGalllery: Boolean = false
    private var isChooseImage: Boolean = false


    // Dispatches by view id; a null view or any other id does nothing. The bottom sheet gets this
    // fragment as its listener, so the user's choice comes back in onBottomClicked.
    override fun onClick(v: View?)
    {
        when (v?.id)
        {
            R.id.btnUpdate -> validData()
            R.id.tvpassword -> showSetNewPasswordDialog()
            R.id.lyProfile ->
            {
                try
                {
                    val mMediaBottomSheetDialog = MediaBottomSheetDialog(this)
                    mMediaBottomSheetDialog.show(activity!!.supportFragmentManager, "mediaBottomSheet")
                } catch (e: Exception)
                {
                    e.printStackTrace()
                }

            }
        }
    }

    // initViews must run before setUserData, because it assigns v, which setUserData reads. The
    // layout is inflated with attachToRoot false, so the fragment manager adds it to the
    // container.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        initViews(view)
        setUserData()
        return view
    }

    // Wires click listeners, backgrounds, the gender spinner and, for Arabic, right alignment. An
    // exception is printed and skips every later step in the block.
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun initViews(view: View)
    {
        try
        {
            v = view
            view.findViewById<LinearLayout>(R.id.lyProfile).setOnClickListener(this)
            view.findViewById<CustomAppButton>(R.id.btnUpdate).setOnClickListener(this)
            view.findViewById<CustomTextView>(R.id.tvpassword).setOnClickListener(this)

            val progressBar = view.findViewById<ProgressBar>(R.id.progressbarPhoto)
            // The photo progress bar starts hidden.
            progressBar.visibility = View.GONE


            // The outer ring, inner circle and logo get their drawables here, and the image view
            // shows the app logo until an image is picked.
            view.findViewById<LinearLayout>(R.id.lyProfile).background = resources.getDrawable(R.drawable.ic_circle_colorprimary_orange)
            view.findViewById<LinearLayout>(R.id.lyInternal).background = resources.getDrawable(R.drawable.ic_circle_pink)
            view.findViewById<CircleImageView>(R.id.ivlogo).background = resources.getDrawable(R.drawable.ic_circle_colorprimary_orange)
            view.findViewById<CircleImageView>(R.id.ivlogo).setImageResource(R.drawable.logo)

            // Both entries come from string resources, so their text follows the app language
            // while their positions stay fixed.
            genderList = ArrayList()
            genderList.add(resources.getString(R.string.male))
            genderList.add(resources.getString(R.string.female))
            adpater = CustomSipnnerAdpater(activity!!, genderList)
            v.findViewById<Spinner>(R.id.spGender).adapter = adpater


            // When the stored language equals ARABIC_LANGUAGE, the text fields and spinner are
            // right-aligned; otherwise they keep the layout's gravity.
            if (SharedPrefHelper.getSharedString(activity!!, SHARED_PREFERENCE_LANGUAGE_KEY).equals(AppConfigHelper.ARABIC_LANGUAGE))
            {
                v.findViewById<CustomTextView>(R.id.tvUserName).gravity = Gravity.RIGHT
                v.findViewById<MyEditText>(R.id.tvEmail).gravity = Gravity.RIGHT
                v.findViewById<MyEditText>(R.id.edtFullName).gravity = Gravity.RIGHT
                v.findViewById<MyEditText>(R.id.edt_phone).gravity = Gravity.RIGHT
                v.findViewById<Spinner>(R.id.spGender).gravity = Gravity.RIGHT
                v.findViewById<CustomTextView>(R.id.tvpassword).gravity = Gravity.RIGHT
            }

        } catch (e: Exception)
        {
            e.printStackTrace()
        }

    }


    /**
     * show set new password dialog
     */
    private fun showSetNewPasswordDialog()
    {
        // Builds one transaction that first removes any dialog already attached under
        // CHANGE_PASSWORD_DIALOG_TAG, so a second tap does not stack two copies, and then shows a
        // new ChangePasswordDialog in it; show commits that transaction.
        try
        {
            objFragmentTransaction = activity!!.getSupportFragmentManager().beginTransaction()
            val prevFragment = activity!!.getSupportFragmentManager().findFragmentByTag(CHANGE_PASSWORD_DIALOG_TAG)
            if (prevFragment != null)
            {
                objFragmentTransaction!!.remove(prevFragment)
            }
            objChangePasswordDialog = ChangePasswordDialog.newInstance(object : ChangePasswordDialog.OnClickChangePasswordListner
            {
                // The dialog hands back the new password first and the old one second, the same
                // order resetPassword and the API call take.
                override fun onChangePasswordClicked(newPassword: String, oldPassword: String)
                {
                    try
                    {
                        resetPassword(newPassword, oldPassword)
                    } catch (e: Exception)
                    {
                        e.printStackTrace()
                    }

                }
            })
            objChangePasswordDialog!!.show(objFragmentTransaction, CHANGE_PASSWORD_DIALOG_TAG)
        } catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    // Calls the reset-password endpoint with the bearer token and both passwords. The progress
    // dialog is created before the try so every failure path can dismiss it; on the server path it
    // is dismissed in onComplete or onError, not in onNext.
    private fun resetPassword(newPass: String, oldPass: String)
    {
        val objProgDailog = DialogsHelper.getProgressDialog(activity!!, getString(R.string.please_wait), false, false)
        try
        {
            objProgDailog.show()
            val objApiService = ApiEndPoint.getClient()!!.create(ApiEndpointInterface::class.java)
            // The token read from shared preferences is prefixed with the Bearer scheme to form
            // the authorization value.
            val access = "Bearer " + SharedPrefHelper.getSharedString(activity!!, SHARED_PREFERENCE_ACCESS_TOKEN_KEY)
            if (ValidateData.isValid(access))
            {
                objApiService.resetPAssword("application/json", access, newPass, oldPass)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<User>
                        {
                            override fun onSubscribe(d: Disposable)
                            {

                            }

                            override fun onNext(objPassword: User)
                            {
                                // Success is recognised only by the exact, case-sensitive message
                                // text; any other message, or a null one, gets the old-password
                                // toast. Example: "Password changed successfully" with a
                                // lower-case c does not match.
                                if (objPassword?.message.equals("Password Changed successfully"))
                                {
                                    Toast.makeText(activity, getString(R.string.reset_password_success), Toast.LENGTH_SHORT).show()
                                } else
                                {
                                    Toast.makeText(activity, getString(R.string.old_password_incorrect), Toast.LENGTH_SHORT).show()
                                }
                            }

                            // Network and HTTP errors are also reported to the user as an
                            // incorrect old password.
                            override fun onError(e: Throwable)
                            {
                                objProgDailog.dismiss()
                                e.printStackTrace()
                                Toast.makeText(activity, getString(R.string.old_password_incorrect), Toast.LENGTH_SHORT).show()

                            }

                            override fun onComplete()
                            {
                                objProgDailog.dismiss()
                            }
                        })
            } else
            {
                // Without a usable token no request is sent, and the user sees a generic error
                // alert with only an OK button.
                objProgDailog.dismiss()
                val alertDialog = DialogsHelper.getAlert(activity!!,
                        getString(R.string.error),
                        getString(R.string.couldnt_complete_process),
                        getString(R.string.ok),
                        "",
                        null,
                        null)!!
                alertDialog.show()

            }
        } catch (e: Exception)
        {
            // Failures while building the request, such as getClient returning null, end with the
            // same generic alert.
            objProgDailog.dismiss()
            val alertDialog = DialogsHelper.getAlert(activity!!,
                    getString(R.string.error),
                    getString(R.string.couldnt_complete_process),
                    getString(R.string.ok),
                    "",
                    null,
                    null)!!
            alertDialog.show()

        }

    }

    // Opens a chooser for any image type through ACTION_GET_CONTENT; the chosen Uri arrives in
    // onActivityResult under requestCode.
    private fun chooseImage(requestCode: Int)
    {
        try
        {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode)
        } catch (e: Exception)
        {
            e.printStackTrace()
        }

    }


    // On API 23 and above, a missing camera permission only triggers the system request, using
    // requestCode, and returns, so the user must tap again after granting. Once it is granted, and
    // always below API 23, RxImagePicker returns the photo Uri, which is resolved to a path,
    // shrunk to a 500-pixel box and shown. The returned subscription is not kept, which the
    // CheckResult suppression allows.
    @SuppressLint("CheckResult")
    private fun openCamera(requestCode: Int)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (activity!!.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    this.requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCode)
                } else
                {
                    RxImagePicker.with(activity)
                            .requestImage(Sources.CAMERA)
                            .subscribe(object : Consumer<Uri>
                            {
                                override fun accept(uri: Uri)
                                {
                                    // Runs once for each captured image; the resized copy, not the
                                    // camera's original, is what the image view displays.
                                    filePath = uri
                                    val mPath = getRealPathFromURI(filePath)
                                    val resizedFile = getResizedFile(mPath, filePath!!.lastPathSegment)
                                    view!!.findViewById<CircleImageView>(R.id.ivlogo).setImageURI(Uri.fromFile(resizedFile))
                                }
                            }, Consumer<Throwable> { it.printStackTrace() })
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                RxImagePicker.with(activity)
                        .requestImage(Sources.CAMERA)
                        .subscribe(object : Consumer<Uri>
                        {
                            override fun accept(uri: Uri)
                            {
                                filePath = uri
                                val mPath = getRealPathFromURI(filePath)
                                val resizedFile = getResizedFile(mPath, filePath!!.lastPathSegment)
                                view!!.findViewById<CircleImageView>(R.id.ivlogo).setImageURI(Uri.fromFile(resizedFile))
                            }
                        }, Consumer<Throwable> { it.printStackTrace() })
            } else
            {
                if (!objAndroidPermission!!.checkPermissionForCamera())
                {
                    objAndroidPermission!!.requestPermissionForCamera()
                } else
                {
                    if (!objAndroidPermission!!.checkPermissionForExternalStorage())
                    {
                        objAndroidPermission!!.requestPermissionForExternalStorage()
                    } else
                    {
                        val intent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        }

                        mediaStorageDir = File(Environment.getExternalStorageDirectory().toString() + File.separator + resources.getString(R.string.app_name) + File.separator + "Camera")
                        if (!mediaStorageDir!!.exists())
                        {
                            mediaStorageDir!!.mkdirs()
                        }
                        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                        mediaFile = File.createTempFile("IMG_" + timeStamp, ".jpeg", mediaStorageDir)

                        isChooseImage = false
                        if (!isChooseImage)
                        {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile))
                            uriPath = mediaFile!!.absolutePath
                            filePath = Uri.fromFile(mediaFile)
                        }
                        startActivityForResult(intent, CAPTURE_IMAGE_REQUEST)
                    }
                }
            }
        } catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    // Reacts only to request code 0, reading the first grant result to show a granted or denied
    // toast.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 0)
        {
            if (grantResults.get(0) == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(activity!!.applicationContext, "Now You Can use Camera", Toast.LENGTH_LONG).show()
            } else
            {
                Toast.makeText(activity!!.applicationContext, "You Can not use Camera", Toast.LENGTH_LONG).show()
            }
        }
    }


    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        try
        {
            // A gallery pick counts only with PICK_IMAGE_REQUEST, RESULT_OK and a non-null Uri;
            // that Uri is stored in filePath before being resolved.
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.data != null)
            {
                filePath = data.data
                try
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // Resolving the file path needs READ_EXTERNAL_STORAGE on API 23 and above.
                        // Without it, the permission is requested with code 30 and the method
                        // returns, so this pick is dropped and the user has to choose the image
                        // again.
                        if (activity!!.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 30)
                            return
                        }
                    }
                    val mPath = getRealPathFromURI(filePath)
                    val resizedFile = getResizedFile(mPath, filePath!!.lastPathSegment)
                    // The image view gets the resized file's path parsed as a Uri.
                    view!!.findViewById<CircleImageView>(R.id.ivlogo).setImageURI(Uri.parse(resizedFile.path))
                } catch (e: Exception)
                {
                    e.printStackTrace()
                }
            } else
            {
                try
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if (activity!!.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 30)
                            return
                        }
                    }
                    val mPath = getRealPathFromURI(filePath)
                    val resizedFile = getResizedFile(mPath, filePath!!.lastPathSegment)
                    view!!.findViewById<CircleImageView>(R.id.ivlogo).setImageURI(Uri.fromFile(resizedFile))
                } catch (e: Exception)
                {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception)
        {
            e.printStackTrace()
        }

    }


    // Stores the whole returned User under the user-data key, which setUserData later reads back
    // as its fallback, and stores its email separately under the email key; the success toast
    // appears first.
    fun saveUserData(userAPI: User)
    {
        try
        {
            Toast.makeText(activity, getString(R.string.update_profile_success), Toast.LENGTH_SHORT).show()
            SharedPrefHelper.setSharedOBJECT(activity!!, SHARED_PREFERENCE_USER_DATA_KEY, userAPI)
            SharedPrefHelper.setSharedString(activity!!, SHARED_PREFERENCE_EMAIL_KEY, userAPI.email)

        } catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    // Checks phone only. The first three branches all catch an empty field. The last rejects more
    // than MAX_NUMBER_OF_PHONE (11) characters, despite the string name minimum_phone_length.
    // Name, email and gender are sent as they are.
    private fun validData()
    {
        val edtPhone = view!!.findViewById<MyEditText>(R.id.edt_phone)
        when
        {
            edtPhone.text.toString().length == 0 ->
            {
                Toast.makeText(activity, getString(R.string.enter_phone), Toast.LENGTH_LONG).show()
            }
            edtPhone.text.toString().length == 0 ->
            {
                Toast.makeText(activity, getString(R.string.enter_phone), Toast.LENGTH_LONG).show()
            }
            edtPhone.text.toString() == "" ->
            {
                Toast.makeText(activity, getString(R.string.enter_phone), Toast.LENGTH_LONG).show()
            }
            // Example: with MAX_NUMBER_OF_PHONE at 11, an 11-character number passes and a
            // 12-character one shows the toast.
            edtPhone.text.toString().length > AppConfigHelper.MAX_NUMBER_OF_PHONE ->
            {
                Toast.makeText(activity, getString(R.string.minimum_phone_length), Toast.LENGTH_LONG).show()
            }
            else ->
            {
                updateProfile()
            }
        }
    }

    // Sends the edited fields with the bearer token. No progress dialog is shown while the request
    // runs, and the picked profile image is not part of the request.
    private fun updateProfile()
    {
        try
        {

            val objApiService = ApiEndPoint.getClient()!!.create(ApiEndpointInterface::class.java)
            val access = "Bearer " + SharedPrefHelper.getSharedString(activity!!, SHARED_PREFERENCE_ACCESS_TOKEN_KEY)
            val name = v.findViewById<MyEditText>(R.id.edtFullName).text.toString()
            val email = v.findViewById<MyEditText>(R.id.tvEmail).text.toString()
            val phone = v.findViewById<MyEditText>(R.id.edt_phone).text.toString()
            // The fixed key for the selected genderList entry (male, then female), whatever the
            // app language.
            val gender = if (v.findViewById<Spinner>(R.id.spGender).selectedItemPosition == 1) "female" else "male"

            objApiService.updateProfile("application/json", access, name, email, phone, gender)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<User>
                    {
                        override fun onSubscribe(d: Disposable)
                        {

                        }

                        override fun onNext(user: User)
                        {
                            try
                            {
                                // Only the exact message "Updated successfully" counts as success:
                                // the returned User is cached through saveUserData and the app
                                // then moves to MainActivity through gotoActivity. Any other
                                // message, or a null one, shows the invalid-data toast.
                                if (user.message.equals("Updated successfully"))
                                {
                                    saveUserData(user)
                                    AppConfigHelper.gotoActivity(activity!!, MainActivity::class.java, true)
                                } else
                                {
                                    Toast.makeText(activity, resources.getString(R.string.invalid_data), Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception)
                            {
                                Toast.makeText(activity, resources.getString(R.string.invalid_data), Toast.LENGTH_SHORT).show()
                                e.printStackTrace()
                            }
                        }

                        // Transport and HTTP errors show the same invalid-data toast as a rejected
                        // update.
                        override fun onError(e: Throwable)
                        {
                            Toast.makeText(activity, resources.getString(R.string.invalid_data), Toast.LENGTH_SHORT).show()
                            e.printStackTrace()
                        }

                        override fun onComplete()
                        {

                        }
                    })
        } catch (e: Exception)
        {
            // Errors raised while building the request, such as a null client, show the generic
            // alert instead of a toast.
            val alertDialog = DialogsHelper.getAlert(activity!!,
                    getString(R.string.error),
                    getString(R.string.couldnt_complete_process),
                    getString(R.string.ok),
                    "",
                    null,
                    null)!!
            alertDialog.show()
            e.printStackTrace()
        }

    }

    // Fills the form in two stages. The server request is only started here, and because its
    // result is delivered on the main thread, onNext cannot run before onCreateView returns. The
    // block after the request therefore runs first and, if the email field is empty, fills the
    // form from the cached User; the server's values then overwrite it if the request succeeds.
    private fun setUserData()
    {
        try
        {
            val objApiService = ApiEndPoint.getClient()!!.create(ApiEndpointInterface::class.java)
            val access = "Bearer " + SharedPrefHelper.getSharedString(activity!!, SHARED_PREFERENCE_ACCESS_TOKEN_KEY)

            objApiService.getProfileData("application/json", access)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<User>
                    {

                        override fun onComplete()
                        {

                        }

                        override fun onNext(user: User)
                        {
                            try
                            {
                                // Both the header name and the editable name field take fullname.
                                v.findViewById<CustomTextView>(R.id.tvUserName).text = user.fullname
                                v.findViewById<MyEditText>(R.id.edtFullName).setText(user.fullname)
                                v.findViewById<MyEditText>(R.id.tvEmail).setText(user.email)
                                v.findViewById<MyEditText>(R.id.edt_phone).setText(user.phone)
                                // Any gender other than the exact string female, including null,
                                // selects position 0 (male).
                                if (user.gender.equals("female"))
                                {
                                    v.findViewById<Spinner>(R.id.spGender).setSelection(1)
                                } else
                                {
                                    v.findViewById<Spinner>(R.id.spGender).setSelection(0)

                                }
                            } catch (e: Exception)
                            {
                                e.printStackTrace()
                            }
                        }

                        override fun onError(ex: Throwable)
                        {
                            ex.printStackTrace()
                        }

                        override fun onSubscribe(d: Disposable)
                        {

                        }
                    })
        } catch (e: Exception)
        {
            try
            {
                e.printStackTrace()

            } catch (ex: Exception)
            {
                ex.printStackTrace()
                return
            }
        }

        try
        {
            if (v.findViewById<MyEditText>(R.id.tvEmail).text.length == 0)
            {
                // The cast throws when the stored object is not a User, and the catch below then
                // leaves the fields as they are until the server answers.
                user = SharedPrefHelper.getSharedOBJECT(activity!!, SHARED_PREFERENCE_USER_DATA_KEY) as User
                v.findViewById<CustomTextView>(R.id.tvUserName).text = user!!.fullname
                v.findViewById<MyEditText>(R.id.edtFullName).setText(user!!.fullname)
                v.findViewById<MyEditText>(R.id.tvEmail).setText(user!!.email)
                v.findViewById<MyEditText>(R.id.edt_phone).setText(user!!.phone)
                if (user!!.gender.equals("female"))
                {
                    v.findViewById<Spinner>(R.id.spGender).setSelection(1)
                } else
                {
                    v.findViewById<Spinner>(R.id.spGender).setSelection(0)

                }
            }
            val progressBar = view!!.findViewById<ProgressBar>(R.id.progressbarPhoto)
            progressBar.visibility = View.GONE
        } catch (ex: Exception)
        {
            ex.printStackTrace()
        }

    }


    // Maps the bottom sheet's choice: the camera code opens the camera with CAPTURE_IMAGE_REQUEST
    // and the external-storage code opens the gallery with PICK_IMAGE_REQUEST; any other value is
    // ignored.
    override fun onBottomClicked(media: Int)
    {
        try
        {
            if (media == AppConfigHelper.CAMERA_PERMISSION_REQUEST_CODE)
            {
                openCamera(CAPTURE_IMAGE_REQUEST)
            } else if (media == AppConfigHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)
            {
                chooseImage(PICK_IMAGE_REQUEST)
            }
        } catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }

    // Writes a JPEG copy of the image at path, scaled to fit a 500 by 500 box, to
    // DCIM/<app_name>/<fileName>.jpg and returns that File. Only IOException is caught and logged,
    // and the File is returned even then, so it may not exist or may be partly written. Other
    // exceptions reach the caller, and every caller catches Exception.
    private fun getResizedFile(path: String, fileName: String): File
    {
        val extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val folder = File(extStorageDirectory, getResources().getString(R.string.app_name))

        if (!folder.exists())
        {
            folder.mkdirs()
        }
        // The same fileName overwrites the previous copy.
        val file = File(folder, "$fileName.jpg")
        try
        {
            var inputStream: InputStream = FileInputStream(path)

            // The first pass reads only the dimensions, without allocating pixels. The stream is
            // then reopened because the first decode consumed it.
            val dbo = BitmapFactory.Options()
            dbo.inJustDecodeBounds = true
            BitmapFactory.decodeStream(inputStream, null, dbo)
            inputStream.close()

            val width = dbo.outWidth
            val height = dbo.outHeight

            inputStream = FileInputStream(path)

            val options = BitmapFactory.Options()
            // Integer division picks a subsampling factor, which the decoder rounds down to a
            // power of two, treating values below 1 as 1. Example: 4000x3000 gives max(8, 6) = 8
            // and decodes to 500x375; 1500x1000 gives 3, which is used as 2, and decodes to
            // 750x500.
            options.inSampleSize = Math.max(width / 500, height / 500)
            val bitmap = BitmapFactory.decodeStream(inputStream, null, options)
            inputStream.close()

            val matrix = Matrix()
            // Fits the decoded size into 500x500 while keeping the aspect ratio, so the x and y
            // scales are equal. Example: 750x500 scales by 0.667 to 500x333. A 300x200 image,
            // whose sample size was 0, scales up by 1.667 to 500x333.
            matrix.setRectToRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), RectF(0f, 0f, 500f, 500f), Matrix.ScaleToFit.CENTER)

            val values = FloatArray(9)
            matrix.getValues(values)
            val resizedBitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * values[Matrix.MSCALE_X]).toInt(), (bitmap.height * values[Matrix.MSCALE_Y]).toInt(), true)
            try
            {
                val fileOutputStream = FileOutputStream(file)
                // Quality 80 out of 100. The scaled bitmap is recycled only after the write
                // succeeds.
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
                resizedBitmap.recycle()
            } catch (e: Exception)
            {
                Log.e("Image", e.message, e)
            }

        } catch (e: IOException)
        {
            Log.e("Image", e.message, e)
        }

        return file
    }

    // Turns a content Uri into a file-system path in two queries: first the Uri itself, then the
    // external images table by _id, returning its DATA column. A null Uri, a null cursor or an
    // empty result throws, and the callers catch it.
    fun getRealPathFromURI(uri: Uri?): String
    {

        val contentResolver = activity!!.contentResolver
        val imageCursor = contentResolver.query(uri!!, null, null, null, null)!!
        imageCursor.moveToFirst()

        // the first column holds the document id; the media id is the part after the last ':'
        val stringImageId = imageCursor.use { it.getString(0) }
        // Example: image:42 gives 42. An id with no colon is used whole, since lastIndexOf returns
        // -1 and the substring then starts at 0.
        val mediaId = stringImageId.substring(stringImageId.lastIndexOf(":") + 1)
        val imageCursor2 = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_id = ? ", arrayOf(mediaId), null)!!
        imageCursor2.moveToFirst()
        // use closes each cursor once its value is read, even when reading throws.
        val media = imageCursor2.use { it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA)) }
        return media
    }

}
