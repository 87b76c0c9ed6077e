/*
 * Robolectric tests of MainActivity: its drawer header and menu, the fragment each drawer row
 * shows, back handling and the trip pages. LoginTest, MapTest and MoreTest also use the companion,
 * which builds a signed-in MainActivity with a stored user, so changes to it reach those tests.
 * openRow clicks a drawer row and then idles the main looper, so the fragment transaction it posts
 * is committed before fragment() reads the container.
 */
package com.cytenor.app

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import com.cytenor.app.TestSupport.waitUntil
import com.cytenor.app.fragment.HomeFragment
import com.cytenor.app.fragment.MoreFragment
import com.cytenor.app.fragment.ProfileFragment
import com.cytenor.app.fragment.TripFragment
import com.cytenor.app.model.User
import com.cytenor.app.ui.MainActivity
import com.cytenor.app.ui.RouteTripActivity
import com.cytenor.app.ui.TripDetailsActivity
import com.cytenor.app.util.sharedpreference.SharedPrefHelper
import com.cytenor.app.util.webservicehelper.ApiEndPoint
import com.cytenor.app.views.CustomTextView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun loadsTheProfileWhenNoUserIsStoredAndFillsTheDrawer() {
        val context = RuntimeEnvironment.getApplication()
        // No user object is stored here, so the header name can only come from the profile that
        // the activity loads from the server.
        val email = TestSupport.signIn(context, "Drawer Header Name")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val header = activity.findViewById<CustomTextView>(R.id.tvUserName)
        waitUntil { header.text.toString() == "Drawer Header Name" }
        val list = activity.findViewById<ListView>(R.id.lst_menu_items)
        assertEquals(4, list.adapter.count)
        // Row 2 is the profile entry; the rows run home, trips, profile, more, as
        // drawerRowsOpenHomeTripsProfileAndMore checks.
        assertEquals(activity.getString(R.string.profile), (list.adapter.getView(2, null, list)
                .findViewById<CustomTextView>(R.id.title)).text.toString())
        assertEquals(email, (SharedPrefHelper.getSharedOBJECT(activity, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY) as User).email)

        // With the server unreachable the drawer is still filled.
        SharedPrefHelper.setSharedOBJECT(context, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY, "")
        // ApiEndPoint.getClient reads this property each time it builds a client, so every client
        // made after this line uses this base URL.
        System.setProperty(ApiEndPoint.BASE_URL_PROPERTY, "http://127.0.0.1:1/")
        val offline = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<ListView>(R.id.lst_menu_items)
        // The safe call lets the poll run before any adapter has been set.
        waitUntil { offline.adapter?.count == 4 }
    }

    @Test
    fun drawerRowsOpenHomeTripsProfileAndMore() {
        val activity = mainWithStoredUser()
        assertTrue(fragment(activity) is HomeFragment)
        val expected = listOf(HomeFragment::class.java, TripFragment::class.java, ProfileFragment::class.java, MoreFragment::class.java)
        // The visits go 1, 2, 3 and end on 0, so each click changes the page, and the home row is
        // proved from another page rather than from the home screen the activity starts on.
        for (position in listOf(1, 2, 3, 0)) {
            openRow(activity, position)
            assertEquals(expected[position], fragment(activity)!!.javaClass)
        }
    }

    @Test
    fun backFromTheFirstHomeScreenLeavesTheAppAndARestartKeepsOneScreen() {
        val controller = mainControllerWithStoredUser()
        // recreate destroys and rebuilds the activity as a configuration change does; the checks
        // then require one home fragment and an empty back stack, so back leaves the app at once.
        controller.recreate()
        val activity = controller.get()
        assertTrue(fragment(activity) is HomeFragment)
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tripPagesShowAgainWhenBackAtTrips() {
        val activity = mainWithStoredUser()
        openRow(activity, 1)
        openRow(activity, 2)
        activity.onBackPressed()
        // Runs the fragment transaction posted by the back press before the container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(fragment(activity) is TripFragment)
        val cards = activity.findViewById<RecyclerView>(R.id.rvReservation)
        waitUntil { cards?.findViewHolderForAdapterPosition(0) != null }
    }

    @Test
    fun tripCardOpensDetailsAndShowOpensItsRoute() {
        val activity = mainWithStoredUser()
        openRow(activity, 1)
        val cards = activity.findViewById<RecyclerView>(R.id.rvReservation)
        waitUntil { cards.findViewHolderForAdapterPosition(0) != null }
        cards.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.lyCard).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(TripDetailsActivity::class.java.name, details.component!!.className)

        val detailsScreen = Robolectric.buildActivity(TripDetailsActivity::class.java, details).setup().get()
        detailsScreen.findViewById<View>(R.id.btnShow).performClick()
        val route = shadowOf(detailsScreen).nextStartedActivity
        assertEquals(RouteTripActivity::class.java.name, route.component!!.className)

        val routeScreen = Robolectric.buildActivity(RouteTripActivity::class.java, route).setup().get()
        // Expects trip_number formatted with 1 for the trip of the first card.
        assertEquals(routeScreen.getString(R.string.trip_number, 1), routeScreen.findViewById<CustomTextView>(R.id.tvTripId).text.toString())
        LoginTest.touch(routeScreen.findViewById(R.id.iv_back_arrow))
        assertTrue(routeScreen.isFinishing)
        LoginTest.touch(detailsScreen.findViewById(R.id.lyBack))
        assertTrue(detailsScreen.isFinishing)
    }

    companion object {
        fun mainWithStoredUser(): MainActivity = mainControllerWithStoredUser().get()

        fun mainControllerWithStoredUser(): ActivityController<MainActivity> {
            val context = RuntimeEnvironment.getApplication()
            TestSupport.signIn(context)
            // Only email and name are set; every other User field stays unset.
            val user = Gson().fromJson("{\"email\":\"stored@mail.example\",\"name\":\"Stored Passenger\"}", User::class.java)
            SharedPrefHelper.setSharedOBJECT(context, SharedPrefHelper.SHARED_PREFERENCE_USER_DATA_KEY, user)
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            // This is checked without waiting, so the header must be filled from the stored user
            // during setup, before any server reply.
            assertEquals("Stored Passenger", controller.get().findViewById<CustomTextView>(R.id.tvUserName).text.toString())
            return controller
        }

        fun openRow(activity: MainActivity, position: Int) {
            val list = activity.findViewById<ListView>(R.id.lst_menu_items)
            // The row view comes from the adapter because performItemClick hands that view, the
            // position and the id to the list's item click listener.
            list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }

        fun fragment(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
    }
}
