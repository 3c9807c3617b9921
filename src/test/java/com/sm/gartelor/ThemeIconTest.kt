/*
 * Drives the theme picker and the fake-icon screens, then reads their effects back from
 * SharedPreferences, from the package manager's component states and from the drawables on screen.
 * Each test seeds or reads preference keys through AppPref, builds an activity, and clicks rows
 * fetched by rows after the main looper is idled. Check marks are compared by row index. Native
 * graphics mode gives real bitmaps, so same can compare pixels.
 */
package com.sm.gartelor

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.storage.AppPref
import com.sm.gartelor.activities.ApplyFakeIconActivity
import com.sm.gartelor.activities.FakeIconActivity
import com.sm.gartelor.activities.LockViewActivity
import com.sm.gartelor.activities.SetThemeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Lock-screen themes and fake launcher icons. Tall screen: every row is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemeIconTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, not a stored value, so AppPref.instance is read at each use.
     */
    private val prefs get() = AppPref.instance.sharedPreferences
    /**
     * The preference key for the chosen theme's index: the picker reads and writes it, and the
     * lock preview reads it.
     */
    private val theme = "INT_VAL_FOR_POSITION_OF_SET_THEME"

    @Test
    fun pickedThemeIsStoredByDoneAndShownByPreview() {
        // Seeding index 3 should open the list with the fourth row marked.
        AppPref.instance.setValue(theme, 3)
        val activity = Robolectric.buildActivity(SetThemeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvThemes)
        val rows = rows(list)
        // Exactly [3] means the stored value drives the first selection and no other row is
        // marked.
        assertEquals(listOf(3), checked(rows))
        // These are the ids of img_one to img_sixteen in list order. getIdentifier gives 0 for a
        // missing name, and getDrawable(0) in same would then throw.
        val themes = ("one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen")
            .split(" ").map { app.resources.getIdentifier("img_$it", "drawable", app.packageName) }
        // All rows fit the tall screen, so the child count equals the number of themes.
        assertEquals(themes.size, rows.size)
        val images = rows.map { it.findViewById<ImageView>(R.id.imgSetTheme) }
        // The images arrive after setup, so the test polls. It waits up to 200 rounds of 20 ms,
        // about four seconds, idling the looper each round, and stops early once every image has a
        // drawable.
        repeat(200) { if (images.any { it.drawable == null }) Thread.sleep(20).also { idle() } }
        // Row i must show theme i, because the list keeps the order of the names above.
        images.forEachIndexed { i, image -> assertTrue("row $i", same(image.drawable, themes[i])) }

        rows[7].performClick()
        // Rows are fetched again after the click, since the adapter may rebind their views.
        assertEquals(listOf(7), checked(rows(list)))
        activity.findViewById<View>(R.id.tvDoneToolbar).performClick()
        // Done both stores the choice and closes the screen; a click alone stores nothing.
        assertTrue(activity.isFinishing)
        assertEquals(7, prefs.getInt(theme, -1))

        val preview = Robolectric.buildActivity(LockViewActivity::class.java).setup().get()
        // A fresh preview reads the stored 7 and shows the eighth theme as the background of the
        // content root's first child.
        assertTrue(same(preview.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).background, themes[7]))
    }

    @Test
    fun backStoresNothing() {
        // The stored 5 must survive: picking row 2 and then leaving by back changes nothing.
        AppPref.instance.setValue(theme, 5)
        val left = Robolectric.buildActivity(SetThemeActivity::class.java).setup().get()
        rows(left.findViewById(R.id.rvThemes))[2].performClick()
        left.findViewById<View>(R.id.ivBackToolbar).performClick()
        assertTrue(left.isFinishing)
        assertEquals(5, prefs.getInt(theme, -1))
    }

    @Test
    fun appliedFakeIconIsTheOnlyLauncherEntryAndIsHighlighted() {
        // The controller is kept so that this same activity can be paused and resumed later.
        val controller = Robolectric.buildActivity(FakeIconActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.rvFakeIcons)
        val rows = rows(list)
        // The indices used below refer to this order of the eight entries.
        assertEquals(
            listOf("Voice Locks", "Calender", "Folder", "Chatting", "Email", "Setting", "Diary", "Calculation"),
            rows.map { it.findViewById<TextView>(R.id.txtAppName).text.toString() }
        )
        assertEquals(listOf(0), checked(rows))

        // A click only opens ApplyFakeIconActivity. The intent it started is handed to that
        // screen, as Android would do.
        rows[3].performClick()
        val screen = Robolectric.buildActivity(ApplyFakeIconActivity::class.java, shadowOf(controller.get()).nextStartedActivity)
            .setup().get()
        assertEquals("Chatting", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(same(screen.findViewById<ImageView>(R.id.ivIcon).drawable, R.drawable.ic_fake_chatting))
        screen.findViewById<View>(R.id.btnApply).performClick()
        // Apply enables the component at index 3 in states() order and disables the other seven.
        // One launcher entry remains, which is what StartTest's single() needs.
        assertEquals(onlyEnabled(3), states())
        assertEquals(3, prefs.getInt("INT_VAL_FOR_POSITION_OF_SET_ICON", -1))
        // After a pause and resume, the list marks the stored index, which is now 3.
        controller.pause().resume()
        assertEquals(listOf(3), checked(rows(list)))

        // The first entry is SplashActivity itself: applying it brings the real icon back.
        rows(list)[0].performClick()
        // The earlier intent was already taken off the queue, so this one is the new apply
        // screen's.
        Robolectric.buildActivity(ApplyFakeIconActivity::class.java, shadowOf(controller.get()).nextStartedActivity)
            .setup().get().findViewById<View>(R.id.btnApply).performClick()
        // SplashActivity comes first in states(), so onlyEnabled(0) means the real entry alone is
        // on.
        assertEquals(onlyEnabled(0), states())
        assertEquals(0, prefs.getInt("INT_VAL_FOR_POSITION_OF_SET_ICON", -1))
    }

    @Test
    fun applyScreenWithoutIconFinishes() {
        val intent = Intent(app, ApplyFakeIconActivity::class.java)
        // With an intent that carries no extras, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ApplyFakeIconActivity::class.java, intent).setup().get().isFinishing)
        // contains is false, so nothing at all was written for the icon key, not even a default.
        assertFalse(prefs.contains("INT_VAL_FOR_POSITION_OF_SET_ICON"))
    }

    /**
     * Runs every task queued on the paused main looper, such as list layout and posted callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles first so that pending layout finishes, then takes the laid-out children top to bottom;
     * on this screen they are every row.
     */
    private fun rows(list: RecyclerView): List<View> = idle().let { (0 until list.childCount).map(list::getChildAt) }

    private fun checked(rows: List<View>) =
        rows.indices.filter { rows[it].findViewById<View>(R.id.ivRightCheck).visibility == View.VISIBLE }

    /**
     * The names are resolved under the activities package, in the list's order. A component whose
     * state was never set reports COMPONENT_ENABLED_STATE_DEFAULT, so a match with onlyEnabled
     * also proves that every one was set explicitly.
     */
    private fun states() = listOf("SplashActivity", "calender", "folder", "chatting", "email", "setting", "diary", "calculator")
        .map { app.packageManager.getComponentEnabledSetting(ComponentName(app, "com.sm.gartelor.activities.$it")) }

    /**
     * For example, onlyEnabled(3) gives disabled three times, then enabled, then disabled four
     * times.
     */
    private fun onlyEnabled(i: Int) = List(8) { if (it == i) COMPONENT_ENABLED_STATE_ENABLED else COMPONENT_ENABLED_STATE_DISABLED }

    /** The drawables are solid colours, so one pixel tells them apart. */
    private fun same(drawable: Drawable, resId: Int) =
        (drawable as BitmapDrawable).bitmap.getPixel(0, 0) == (app.getDrawable(resId) as BitmapDrawable).bitmap.getPixel(0, 0)
}
