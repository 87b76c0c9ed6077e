/*
 * Hosts the main screen: a navigation drawer whose list switches four fragments in one container,
 * with two toolbars of which one is visible at a time. onCreate applies the language, builds the
 * views and drawer toggle and sets up the shared image loader. It then fills the drawer either
 * from the user stored in shared preferences or after a profile request over the network. Drawer
 * taps go through onItemClick to updateFragmentContainer, which replaces the fragment and points
 * the action bar and drawer toggle at that fragment's toolbar. Most steps catch and log their own
 * exceptions rather than passing them on.
 */
package com.cytenor.app.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView

import com.cytenor.app.R
import com.cytenor.app.adapter.NavMenuListAdapter
import com.cytenor.app.adapter.model.RowItem
import com.cytenor.app.fragment.HomeFragment
import com.cytenor.app.fragment.MoreFragment
import com.cytenor.app.fragment.ProfileFragment
import com.cytenor.app.fragment.TripFragment
import com.cytenor.app.model.User
import com.cytenor.app.util.apphelper.AppConfigHelper
import com.cytenor.app.util.apphelper.ValidateData
import com.cytenor.app.util.languagehelper.LanguageHelper
import com.cytenor.app.util.sharedpreference.SharedPrefHelper
import com.cytenor.app.util.webservicehelper.ApiEndPoint
import com.cytenor.app.util.webservicehelper.ApiEndpointInterface
import com.cytenor.app.viewmodel.HomeViewModel
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), AdapterView.OnItemClickListener {
    // Adapter for the drawer list, created anew by each call to fillDrwableListData.
    private lateinit var mNavadapter: NavMenuListAdapter
    private lateinit var rowItems: ArrayList<RowItem>
    // Fragment manager used by every container transaction in updateFragmentContainer.
    private lateinit var manager: FragmentManager
    // Drawer toggle bound to the toolbar currently set as action bar; replaced at view setup and
    // on every fragment switch.
    private lateinit var toggle: ActionBarDrawerToggle
    // Drawer titles; their count sets how many rows the drawer list gets.
    private lateinit var menutitles: Array<String>
    // Drawer icons read in parallel with menutitles; recycled right after reading, so it must not
    // be used afterwards.
    private lateinit var menuIcons: TypedArray
    // User last read from shared preferences; reassigned when a fetched profile is saved.
    private lateinit var user: User
    // View model obtained through ViewModelProviders for this activity.
    private lateinit var myViewModel: HomeViewModel

    // Runs at construction, before onCreate, so manager is set before any fragment transaction.
    init {
        manager = supportFragmentManager
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView, so whatever language it applies is in
        // place before the layout is inflated.
        LanguageHelper().initLanguage(this, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()
        initializeImageConfiguration()
        // The stored object is cast straight to User; its e-mail decides which branch below fills
        // the drawer.
        user = SharedPrefHelper.getSharedOBJECT(this, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY) as User
        // A stored user with a valid e-mail is shown directly; otherwise the profile is loaded from the server
        if (ValidateData.isValid(user.email)) {
            user = SharedPrefHelper.getSharedOBJECT(this, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY) as User
            tvUserName.text = user.fullname
            fillDrwableListData()
        } else {
            getUserData()
        }
        // After a restart (rotation) the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null) updateFragmentContainer(AppConfigHelper.MAIN_FRAMENT_ID)
        // Runs after setContentView, since it changes the direction of views from the inflated
        // layout.
        changeDirectionInAdnroid4()
    }

    private fun initViews() {
        try {
            // Both toolbar titles are cleared so the action bar shows no title text.
            toolbarMain.title = ""
            toolbarMain2.title = ""
            setSupportActionBar(toolbarMain)
            // Start with the main toolbar, which matches the home fragment shown first.
            toolbarMain!!.visibility = View.VISIBLE
            toolbarMain2!!.visibility = View.GONE
            lst_menu_items.onItemClickListener = this
            // The toggle links the drawer to the toolbar's navigation button, with the two strings
            // as accessibility descriptions for open and close.
            toggle = ActionBarDrawerToggle(this, drawer, toolbarMain, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
            drawer.setDrawerListener(toggle)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            // Brings the toggle's indicator in line with the drawer's current open or closed
            // state.
            toggle.syncState()
            // The default indicator is replaced by ic_menu_1, set on both the action bar and the
            // toggle.
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu_1)
            toggle.setHomeAsUpIndicator(R.drawable.ic_menu_1)
            // Scoped to this activity, so the same view model instance is returned after a
            // configuration change; init is still called on every onCreate.
            myViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
            myViewModel.init()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initializeImageConfiguration() {
        try {
            // Images are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes
            // per pixel instead of 4 for ARGB_8888; EXACTLY scales images to the target size.
            var options = DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build()
            // These options become the defaults for every display call that does not pass its own;
            // BaseImageDecoder(true) turns on decoder logging.
            var config = ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).imageDecoder(BaseImageDecoder(true)).build()
            // Sets up the process-wide ImageLoader singleton, so fragments that display images
            // rely on this having run first.
            ImageLoader.getInstance().init(config)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun fillDrwableListData() {
        try {
            // Titles and icons are parallel arrays: row i pairs titles[i] with icons[i], so four
            // titles give rows 0 to 3, the positions onItemClick handles.
            menutitles = resources.getStringArray(R.array.titles)
            menuIcons = resources.obtainTypedArray(R.array.icons)
            rowItems = ArrayList<RowItem>()
            for (i in menutitles.indices) {
                // An icon entry with no resource id yields -1, the default given here.
                var item: RowItem = RowItem(menutitles[i], menuIcons.getResourceId(i, -1))
                rowItems.add(item)
            }
            // Frees the TypedArray once all ids are read; no later code reads menuIcons.
            menuIcons.recycle()
            // The adapter is given the application context, not the activity.
            mNavadapter = NavMenuListAdapter(applicationContext, rowItems)
            lst_menu_items.adapter = mNavadapter
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    // Position 0 opens home, 1 opens trips, 2 opens the profile and 3 opens more. Any other
    // position only closes the drawer.
    override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
        // The drawer closes before the switch, so even an unhandled position closes it.
        drawer.closeDrawer(GravityCompat.START)
        when (i) {
            0 -> try {
                updateFragmentContainer(AppConfigHelper.MAIN_FRAMENT_ID)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            1 -> try {
                updateFragmentContainer(AppConfigHelper.RESERVATION_ID)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            2 -> try {
                updateFragmentContainer(AppConfigHelper.MY_PROFILE_ID)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            3 -> try {
                updateFragmentContainer(AppConfigHelper.MORE_ID)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    // Each branch replaces the single fragment container and pushes the change onto the back
    // stack, except the first home screen, so back from it leaves the app. Home and profile show
    // toolbarMain; trips and more show toolbarMain2. The drawer toggle is rebuilt on the visible
    // toolbar so its button opens the drawer. An id matching no branch changes nothing.
    private fun updateFragmentContainer(fragID: Int) {
        try {
            if (fragID == AppConfigHelper.MAIN_FRAMENT_ID) {
                var fragmentTransaction = manager.beginTransaction()
                val fragHome: HomeFragment? = HomeFragment()
                fragmentTransaction.replace(
                        R.id.fragmentContainer, fragHome)
                // The first call in onCreate finds an empty container and skips the back stack;
                // later returns to home are added to it.
                if (manager.findFragmentById(R.id.fragmentContainer) != null) fragmentTransaction.addToBackStack(null)
                // Commit the transaction
                fragmentTransaction.commit()
                setSupportActionBar(toolbarMain)
                toolbarMain!!.visibility = View.VISIBLE
                toolbarMain2!!.visibility = View.GONE
                // setDrawerListener keeps a single listener, so each new toggle replaces the
                // previous one.
                toggle = ActionBarDrawerToggle(this, drawer, toolbarMain, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
                drawer.setDrawerListener(toggle)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setHomeButtonEnabled(true)
                toggle.syncState()
                supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu_1)
                toggle.setHomeAsUpIndicator(R.drawable.ic_menu_1)
            } else if (fragID == AppConfigHelper.MY_PROFILE_ID) {
                var fragmentTransaction = manager.beginTransaction()
                val fragProfile: ProfileFragment? = ProfileFragment()
                fragmentTransaction.replace(
                        R.id.fragmentContainer, fragProfile)
                fragmentTransaction.addToBackStack(null)
                // Commit the transaction
                fragmentTransaction.commit()
                setSupportActionBar(toolbarMain)
                toolbarMain!!.visibility = View.VISIBLE
                toolbarMain2!!.visibility = View.GONE
                toggle = ActionBarDrawerToggle(this, drawer, toolbarMain, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
                drawer.setDrawerListener(toggle)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setHomeButtonEnabled(true)
                toggle.syncState()
                supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu_1)
                toggle.setHomeAsUpIndicator(R.drawable.ic_menu_1)
            } else if (fragID == AppConfigHelper.RESERVATION_ID) {
                var fragmentTransaction = manager.beginTransaction()
                val fragTrip: TripFragment? = TripFragment()
                fragmentTransaction.replace(
                        R.id.fragmentContainer, fragTrip)
                fragmentTransaction.addToBackStack(null)
                // Commit the transaction
                fragmentTransaction.commit()
                setSupportActionBar(toolbarMain2)
                toolbarMain2!!.visibility = View.VISIBLE
                toolbarMain!!.visibility = View.GONE
                toggle = ActionBarDrawerToggle(this, drawer, toolbarMain2, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
                drawer.setDrawerListener(toggle)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setHomeButtonEnabled(true)
                toggle.syncState()
                supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu_1)
                toggle.setHomeAsUpIndicator(R.drawable.ic_menu_1)
            } else if (fragID == AppConfigHelper.MORE_ID) {
                var fragmentTransaction = manager.beginTransaction()
                val fragMore: MoreFragment? = MoreFragment()
                fragmentTransaction.replace(
                        R.id.fragmentContainer, fragMore)
                fragmentTransaction.addToBackStack(null)
                // Commit the transaction
                fragmentTransaction.commit()
                setSupportActionBar(toolbarMain2)
                toolbarMain2!!.visibility = View.VISIBLE
                toolbarMain!!.visibility = View.GONE
                toggle = ActionBarDrawerToggle(this, drawer, toolbarMain2, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
                drawer.setDrawerListener(toggle)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setHomeButtonEnabled(true)
                toggle.syncState()
                supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu_1)
                toggle.setHomeAsUpIndicator(R.drawable.ic_menu_1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Layout direction APIs need API 17, hence the annotation on this method and on onCreate.
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun changeDirectionInAdnroid4() {
        try {
            // Only below Lollipop is the direction set by hand; on newer versions the method does
            // nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val locale = Locale.getDefault()
                // An Arabic default locale sets right-to-left on the drawer, navigation view and
                // window decor; any other language sets left-to-right.
                if (locale.getLanguage() == "ar") {
                    drawer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
                    navigationView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
                    val window = getWindow()
                    window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                } else {
                    drawer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
                    navigationView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
                    val window = getWindow()
                    window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun getUserData() {
        try {
            // Creates the service from the shared client; the non-null assertion throws into the
            // outer catch if no client is returned.
            val apiService = ApiEndPoint.getClient()!!.create(ApiEndpointInterface::class.java)
            // The stored access token is sent as a Bearer authorization header with a JSON content
            // type.
            val responseCall: io.reactivex.Observable<User> = apiService.getProfileData("application/json", "Bearer " + SharedPrefHelper.getSharedString(this, SharedPrefHelper.SHARED_PREFERENCE_ACCESS_TOKEN_KEY));
            // The request runs on the IO scheduler and its results arrive on the main thread,
            // which lets the callbacks touch views.
            responseCall
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<User> {
                        // The Disposable is not stored, so nothing cancels the request later.
                        override fun onSubscribe(d: Disposable) {}
                        override fun onNext(userAPI: User) {
                            try {
                                // Saving first also fills the drawer list through saveUserData,
                                // before the name is shown. Any failure is only logged, which
                                // leaves the name unset.
                                saveUserData(userAPI)
                                tvUserName.text = userAPI.fullname
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                        // A network or parsing error is logged and no retry follows; the drawer
                        // list is still filled, the name stays unset.
                        override fun onError(ex: Throwable) {
                            ex.printStackTrace()
                            fillDrwableListData()
                        }

                        override fun onComplete() {}
                    }
                    )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun saveUserData(userAPI: User) {
        try {
            // The whole profile and its e-mail are stored under separate keys.
            SharedPrefHelper.setSharedOBJECT(this, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY, userAPI)
            SharedPrefHelper.setSharedString(this, SharedPrefHelper.SHARED_PREFERENCE_EMAIL_KEY, userAPI.email)
            // Reads back what was just stored, so user matches the saved copy, then rebuilds the
            // drawer list.
            user = SharedPrefHelper.getSharedOBJECT(this, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY) as User
            fillDrwableListData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
