/*
 * Tests of the mine tab. mineTab() opens the main screen, selects the tab, reads the "tab3"
 * fragment's binding by reflection, waits for the user name and the child area, then drains the
 * starts so far. opens() clicks a view and returns the url and title extras of the intent it
 * started. The tests check the user name, the hidden VIP tag and the child area with no child, one
 * child and three children. They also check the pages that each row opens, the collect row's toast
 * and the settings row.
 */
package com.ixrivio.kid.ui.user

import android.content.Intent
import android.view.View
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.databinding.FragmentMineBinding
import com.ixrivio.kid.ui.main.MainActivity
import com.ixrivio.kid.utilities.H5Url
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    @Before
    fun server() {
        TestServer.url
    }

    /**
     * Formats the date that many years, months and days before today as an ISO string.
     */
    private fun ago(years: Long = 0, months: Long = 0, days: Long = 0) =
        LocalDate.now().minusYears(years).minusMonths(months).minusDays(days).toString()

    /** The main screen with the "mine" tab selected and loaded; returns its binding. */
    private fun mineTab(): Pair<MainActivity, FragmentMineBinding> {
        val main = Drive.open<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<View>(R.id.tab_mine).performClick()
        val binding: FragmentMineBinding = ReflectionHelpers.getField(main.supportFragmentManager.findFragmentByTag("tab3"), "binding")
        // Waits both for the user name to load and for the child area to leave GONE.
        Drive.until { binding.name.text.startsWith("用户") && binding.childLayout.visibility != View.GONE }
        generateSequence { Drive.nextStarted() }.toList()
        return main to binding
    }

    private fun opens(view: View): Pair<String?, String?> {
        view.performClick()
        return Drive.nextStarted()!!.let { it.getStringExtra("url") to it.getStringExtra("title") }
    }

    @Test
    fun oneChildShowsTheUserTheChildAndRowsOpenTheirPages() {
        Drive.login("13800061001")
        val (main, mine) = mineTab()
        assertEquals("用户1001", mine.name.text.toString())
        assertEquals("用户1001", UserManager.instance.userInfoResp.nickname)
        assertEquals(View.GONE, mine.vipTag.visibility)
        // With no child, the child area is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, mine.childLayout.visibility)

        Drive.addChild(ago(years = 2, months = 3), "Ann")
        // Switching away and back makes the tab reload and show the child just added.
        main.findViewById<View>(R.id.tab_child_rearing).performClick()
        main.findViewById<View>(R.id.tab_mine).performClick()
        Drive.until { mine.childLayout.visibility == View.VISIBLE }
        val one = mine.childLayout.getChildAt(0)
        assertEquals(1, mine.childLayout.childCount)
        // A child born two years and three months ago shows as 2 years 3 months.
        assertEquals(listOf("Ann", "2岁3个月"), Drive.texts(one))
        val id = TestServer.api.children("13800061001").single().get("id").asInt
        assertEquals(H5Url.H5_UPDATE_BABY + "?child_id=$id&type=2" to "宝宝资料完善", opens(one))
        // The single-child layout has no slot views.
        assertNull(one.findViewById(R.id.child_one))

        val rows = mapOf(
            mine.mineOrder to (H5Url.H5_MY_ORDER to "我的订单"), mine.mineRedBag to (H5Url.H5_COUPON to "我的红包"),
            mine.mineMessage to (H5Url.H5_MESSAGE to "我的消息"), mine.help to (H5Url.H5_HELP_CENTER to "帮助中心"),
            mine.myOrder to (H5Url.H5_MY_ORDER to "我的订单"), mine.myCourse to (H5Url.H5_MY_COURSE to "我的课程"),
            mine.babyCenter to (H5Url.H5_BABY_CENTER to "运动宝贝早教中心"), mine.duihuan to (H5Url.H5_DUIHUAN to "兑换码"),
            mine.baboPartner to ("https://alliance.example/#/index" to "贝宝合伙人"), mine.feedback to (H5Url.H5_FEEDBACK to "意见反馈"),
            mine.editProfile to (H5Url.H5_UPDATE_USER_INFO to "基本信息"),
        )
        // Each row must open its H5 page with the expected url and title.
        rows.forEach { (row, page) -> assertEquals(page, opens(row)) }
        mine.mineCollect.performClick()
        assertEquals("敬请期待", Drive.toast())
        // The collect row only shows a toast and starts nothing.
        assertNull(Drive.nextStarted())
        mine.setting.performClick()
        assertEquals(SettingActivity::class.java.name, Drive.nextStarted()!!.component!!.className)
    }

    @Test
    fun threeChildrenFillTheThreeSlots() {
        Drive.login("13800061002")
        Drive.addChild(ago(days = 10), "A")
        Drive.addChild(ago(months = 5), "B")
        Drive.addChild(ago(years = 1), "C")
        val (_, mine) = mineTab()
        // Three children share one child view with three slots.
        assertEquals(1, mine.childLayout.childCount)
        val three = mine.childLayout.getChildAt(0)
        val slots = listOf(R.id.child_one, R.id.child_two, R.id.child_three).map { three.findViewById<View>(it) }
        // Ages are shown in days under a month, in months under a year, and in years from one year
        // on.
        assertEquals(listOf(listOf("A", "10天"), listOf("B", "5个月"), listOf("C", "1岁")), slots.map { Drive.texts(it) })
        val ids = TestServer.api.children("13800061002").map { it.get("id").asInt }
        assertEquals(H5Url.H5_UPDATE_BABY + "?child_id=${ids[2]}&type=2", opens(slots[2]).first)
    }
}
