/*
 * The top-level helpers find views by exact text, tap the nearest clickable ancestor and open the
 * course screen's lesson list. LessonDetailActivityTest uses them as well. The tests check four
 * things: which month the list shows for each child (age since birth or a saved default month),
 * pulling to step one month within 1..36 with a toast at each end, the month dialog saving
 * default_month on the server, and an account with no child adding its first baby through a date
 * picker. Each test opens the list after logging in and adding children.
 */
package com.ixrivio.kid.ui.child_rearing

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.utilities.EventPaySuccess
import com.ttsea.jrxbus2.RxBus2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

/** The view under [root] showing [text]. */
internal fun withText(root: View, text: String): View? = when {
    // Searches depth-first in child order and returns the first TextView whose whole text equals
    // the given text.
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { withText(root.getChildAt(it), text) }
    else -> null
}

/** Taps the view showing [text], as a finger would: the nearest view taking clicks gets it. */
internal fun tapText(root: View, text: String) {
    var view = withText(root, text)!!
    // Climbs parents until one has a click listener, then clicks that view.
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
}

/** The course screen opened through its own entry, and its lesson list once it has loaded. */
internal fun openLessonList(): View {
    InitiateLessonActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), 1)
    val course = Drive.follow<InitiateLessonActivity>()
    val list = course.supportFragmentManager.fragments.first { it is LessonListFragment }.requireView()
    // Waits until either the month label is filled or a dialog appears; with no child, a dialog
    // shows instead of a month.
    Drive.until { list.findViewById<TextView>(R.id.week).text.isNotEmpty() || Drive.dialogs().isNotEmpty() }
    return list
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class LessonListFragmentTest {
    @Before
    fun server() {
        TestServer.url
    }

    @After
    fun close() = Drive.closeAll()

    private fun month(list: View) = list.findViewById<TextView>(R.id.week).text.toString()

    /**
     * Keeps only lesson titles, dropping the intro texts that end in the intro suffix.
     */
    private fun lessons(list: View) = Drive.texts(list.findViewById(R.id.recycler)).filter { it.startsWith("示例课程") && !it.endsWith("简介") }

    private fun children(list: View) = list.findViewById<RecyclerView>(R.id.child_list)

    /** The colour of each child's name: the selected one is highlighted. */
    private fun nameColors(list: View) = children(list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.child_name).currentTextColor } }

    /** Pulls the list down (dy > 0) or up, as a finger would; pulling up first scrolls to the end. */
    private fun pull(list: View, dy: Float) {
        // Pulling up only works at the list's end, so the list is first scrolled far past any real
        // height.
        if (dy < 0) list.findViewById<RecyclerView>(R.id.recycler).scrollBy(0, 100_000)
        val refresh = list.findViewById<View>(R.id.refresh)
        val t = SystemClock.uptimeMillis()
        // Down at y 200, then move and up at 200 + dy, all with the same timestamp.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy).forEach { (action, y) ->
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, 200f + y, 0))
        }
    }

    @Test
    fun aChildWithNoSavedMonthShowsItsMonthsSinceBirthAndOneWithASavedMonthThatMonth() {
        Drive.login("13800080001")
        // Ann, born two months and five days ago, falls in month 2; Bob gets a saved default month
        // of 3 below.
        Drive.addChild(LocalDate.now().minusMonths(2).minusDays(5).toString(), "Ann")
        Drive.addChild("2025-06-01", "Bob")
        val bob = TestServer.api.children("13800080001")[1].get("id").asInt
        // blockingFirst waits for the save to finish before the list is opened.
        UserService.setDefaultMonth(UserManager.instance.token, bob, 3).blockingFirst()

        val list = openLessonList()
        // The first child, Ann, is selected and shown by age because she has no saved month.
        assertEquals("2月龄", month(list))
        assertEquals(listOf("示例课程 3（2 月龄，免费）", "示例课程 4（2 月龄，付费）"), lessons(list))
        assertEquals(listOf("Ann", "2个月", "Bob"), Drive.texts(children(list)).take(3))
        // The first colour marks the selected name, the second the others.
        assertEquals(listOf(0xFFFFB012.toInt(), 0xFF4D4D4D.toInt()), nameColors(list))

        // Selecting Bob switches the list to his saved month 3.
        children(list).getChildAt(1).performClick()
        Drive.until { month(list) == "3月龄" }
        assertEquals(listOf("示例课程 5（3 月龄，免费）", "示例课程 6（3 月龄，付费）"), lessons(list))
        assertEquals(listOf(0xFF4D4D4D.toInt(), 0xFFFFB012.toInt()), nameColors(list))

        // After a payment the children reload; the picked child stays selected and its month is kept.
        Drive.addChild("2024-06-01", "Cid")
        // Posting the payment event makes the list reload its children, which now include Cid.
        RxBus2.getInstance().post(EventPaySuccess)
        Drive.until { children(list).childCount == 3 }
        // Bob, at index 1, keeps the highlight after the reload.
        assertEquals(0xFFFFB012.toInt(), nameColors(list)[1])
        assertEquals("3月龄", month(list))
    }

    @Test
    fun pullingMovesOneMonthWithinOneTo36AndTheMonthDialogSavesTheChoice() {
        Drive.login("13800080002")
        // A child born 10 days ago is in month 1, the lowest month.
        Drive.addChild(LocalDate.now().minusDays(10).toString())
        val list = openLessonList()
        assertEquals("1月龄", month(list))

        // Pulling down at month 1 only toasts; pulling up then moves to month 2.
        pull(list, 500f)
        assertEquals("没有更早的数据了", Drive.toast())
        pull(list, -500f)
        Drive.until { month(list) == "2月龄" }

        list.findViewById<View>(R.id.changeMonth).performClick()
        val dialog = Drive.dialogs().last()
        val months = dialog.findViewById<RecyclerView>(R.id.recycler_view)
        // Position 35 is the 36th month, which must be scrolled into view before withText can find
        // it.
        months.scrollToPosition(35)
        Drive.until { withText(months, "36月龄") != null }
        withText(months, "36月龄")!!.performClick()
        Drive.until { month(list) == "36月龄" }
        // Choosing a month in the dialog saves it as the child's default_month on the server.
        assertEquals(36, TestServer.api.children("13800080002")[0].get("default_month").asInt)
        assertEquals(listOf("示例课程 7（36 月龄，免费）"), lessons(list))

        // At month 36, pulling up only toasts and the month stays unchanged.
        pull(list, -500f)
        assertEquals("没有更新的数据了", Drive.toast())
        assertEquals("36月龄", month(list))
    }

    @Test
    fun withNoChildThePickedBirthdayAddsTheFirstBaby() {
        Drive.login("13800080003")
        val list = openLessonList()
        assertEquals(listOf("您还没有添加宝宝"), Drive.texts(list.findViewById(R.id.load_view)))

        (Drive.dialogs().last() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Drive.until { Drive.dialogs().last() is DatePickerDialog }
        val picker = Drive.dialogs().last() as DatePickerDialog
        val born = LocalDate.now().minusMonths(1).minusDays(5)
        // DatePickerDialog counts months from 0, hence the minus one.
        picker.updateDate(born.year, born.monthValue - 1, born.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        Drive.until { month(list) == "1月龄" }
        assertEquals(born.toString(), TestServer.api.children("13800080003").single().get("birthday").asString)
        // The first baby added this way gets the name "Baby".
        assertEquals(listOf("Baby", "1个月"), Drive.texts(children(list)))
        assertEquals(listOf("示例课程 1（1 月龄，免费）", "示例课程 2（1 月龄，付费）"), lessons(list))
    }
}
