/*
 * Exercises login, WeChat binding, logout and account deletion, expired and frozen sessions, the
 * profile editor, settings, agreements and youth mode through the app's own screens. Each test
 * checks both the UI and the records MusicServer holds, which the tests read and change directly:
 * tokens maps a token to a user id, list("users") gives the user objects, and sms holds the code
 * sent to each phone. Before each test the providers start, MyApp.userBean is cleared and the
 * start queue is drained; after each, the screens close and the default time zone is restored,
 * since atNoon changes it. Screens the app starts are caught by started() and opened with
 * openStarted, so each runs with the intent the app built.
 */
package com.valravex.music.account

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUser
import com.norvino.baselib.utils.SharePreUtils
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.AgreementActivity
import com.valravex.music.activity.BindPhoneActivity
import com.valravex.music.activity.FeaturedAlbumsActivity
import com.valravex.music.activity.LoginActivity
import com.valravex.music.activity.SettingActivity
import com.valravex.music.activity.TextBaseActivity
import com.valravex.music.activity.WelcomeActivity
import com.valravex.music.activity.YouthModeActivity
import com.valravex.music.activity.personal.LogoutActivity
import com.valravex.music.activity.personal.PersonalUserInfoActivity
import com.valravex.music.bean.DownloadBean
import com.valravex.music.db.DBDownUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.MusicServer
import java.io.File
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import kotlin.random.Random

/** Account, login and settings: the screens as the app opens them, against the server stand-in. */
@RunWith(AndroidJUnit4::class)
class AccountTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    /**
     * This is a getter, so every read returns the application of the test that is running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Captured when the test instance is created, before atNoon can change the zone, and put back
     * in close.
     */
    private val zone: TimeZone = TimeZone.getDefault()

    @Before
    fun providers() {
        Host.startProviders()
        // Cleared so that no user object left by an earlier test is in place.
        MyApp.userBean = null
        // Starts left in the queue by setup would otherwise be matched by started() in this test.
        drainStarted()
    }

    @After
    fun close() {
        Host.closeAll()
        TimeZone.setDefault(zone)
    }

    // ---- helpers ----

    private fun token() = SharePreUser.getString(Constance.TOKEN.v2)

    /**
     * Returns null when the server does not know the token. first() throws if the token points to
     * an id with no user row.
     */
    private fun userOf(token: String) = MusicServer.tokens[token]?.let { id -> MusicServer.list("users").first { it["id"].asString == id } }

    /**
     * The random suffix is zero-padded to 8 digits, so 5 gives 13900000005. Each test gets a fresh
     * phone with no earlier user or code on the server.
     */
    private fun newPhone() = "139" + "%08d".format(Random.nextInt(100_000_000))

    /** The texts of the toasts shown (utilcode's toast may carry its own view). */
    private fun toasts(): String = shadowOf(app).shownToasts.joinToString(" | ") { t ->
        val shadow = shadowOf(t)
        // ShadowToast's text field is read by reflection. A toast built with its own view may have
        // null text, which becomes empty, and the view's texts are appended so either kind of
        // toast can match.
        val text = ShadowToast::class.java.getDeclaredField("text").also { it.isAccessible = true }.get(shadow) as String?
        (listOf(text.orEmpty()) + Host.allTexts(t.view)).joinToString(" ")
    }

    private fun waitToast(text: String) {
        // Matching is by substring over every toast joined with " | ". The assert after the wait
        // makes a failure list all toasts shown.
        Host.idleUntil(10) { text in toasts() }
        assertTrue("toasts: ${toasts()}", text in toasts())
    }

    private fun drainStarted() {
        // The loop does nothing but pop the application's queue of started intents until it is
        // empty.
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    /** Waits for the app to start [type] (from any screen or the application) and returns its intent. */
    private fun started(type: Class<*>): Intent {
        var found: Intent? = null
        Host.idleUntil(10) {
            // Pops queued starts until one names type. Starts of other screens are consumed on the
            // way, so a later started() cannot find them again.
            while (found == null) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.component?.className == type.name) found = next
            }
            // Returning false keeps the wait going. found is kept across polls, so a start queued
            // later is picked up on the next poll.
            found != null
        }
        // Throws when no start of type arrived within the bound of 10.
        return found ?: throw AssertionError("$type not started")
    }

    private fun <T : Activity> openStarted(type: Class<T>): T = Host.open(type, started(type)).get()

    private fun clickSure() {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // Clicks tv_sure, the base library's confirm button id, in the latest shown dialog. It
        // throws if that dialog has no such view.
        dialog.findViewById<View>(com.norvino.baselib.R.id.tv_sure).performClick()
    }

    /** Clicks the list row showing [text] (MineAdapter's rows answer a click on the whole row). */
    private fun clickRow(activity: Activity, list: Int, text: String) {
        val rv = activity.findViewById<RecyclerView>(list)
        // The list is measured 1080 px wide with unbounded height and laid out at that size, so
        // its rows exist as children before they are searched. first() throws if no row shows the
        // text.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { text in Host.allTexts(it) }
        row.performClick()
    }

    private fun getCode(activity: Activity, phone: String): String {
        activity.findViewById<EditText>(R.id.etInputNum).setText(phone)
        activity.findViewById<View>(R.id.btnCode).performClick()
        // The server records the code it sends for each phone, and the test reads it back from
        // there.
        Host.idleUntil { MusicServer.sms[phone] != null }
        return MusicServer.sms[phone] ?: throw AssertionError("no code sent to $phone")
    }

    private fun typePassword(dialog: Dialog, password: String) {
        // Each of the four boxes takes one character, so password must be at least four characters
        // long.
        listOf(R.id.etPassword1, R.id.etPassword2, R.id.etPassword3, R.id.etPassword4).forEachIndexed { i, id ->
            dialog.findViewById<EditText>(id).setText(password[i].toString())
        }
        // A short idle lets the dialog act on the last digit before the caller goes on.
        Host.idleUntil(1)
    }

    /** Youth mode refuses 22:00-6:00: the tests run at noon of a zone where it is noon now. */
    private fun atNoon() {
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // Gives the hours to add to UTC to reach noon, kept in -12..11. At 20:00 UTC: 12-20+36 =
        // 28, 28 % 24 = 4, 4-12 = -8, and 20-8 = 12. At 03:00 UTC: 45 % 24 = 21, giving +9. Adding
        // 36 keeps the left side non-negative for every hour.
        val offset = ((12 - utcHour + 36) % 24) - 12
        // Builds an id such as GMT-8 or GMT+9. Minutes are ignored, so the local hour is 12
        // whatever the minute.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (if (offset >= 0) "+" else "-") + Math.abs(offset)))
    }

    // ---- login ----

    @Test
    fun logsInWithPhoneAndSmsCodeAndShowsTheUserInThePersonalTab() {
        val login = Host.open(LoginActivity::class.java).get()
        // btnAgree must be pressed before a code is asked for, as the refusal test below shows.
        login.findViewById<View>(R.id.btnAgree).performClick()
        val phone = newPhone()
        val code = getCode(login, phone)
        login.findViewById<EditText>(R.id.etInputCode).setText(code)
        login.findViewById<View>(R.id.btnLogin).performClick()
        // LoginActivity finishing marks a successful login. The token it stored is then looked up
        // on the server.
        Host.idleUntil { login.isFinishing }

        val user = userOf(token())
        assertEquals(phone, user?.get("phone")?.asString)
        val main = Host.follow(login, MainActivity::class.java).get()
        main.findViewById<View>(R.id.tabMusic).performClick()
        // The name expected on the personal tab is 用户 plus the phone's last four digits, so
        // 13900000005 gives 用户0005.
        val name = "用户" + phone.takeLast(4)
        Host.idleUntil { name in Host.texts(main.window.decorView) }
        assertTrue(Host.texts(main.window.decorView).toString(), name in Host.texts(main.window.decorView))
    }

    @Test
    fun loginRefusesWithoutAgreementAnEmptyFieldOrAWrongCode() {
        val login = Host.open(LoginActivity::class.java).get()
        val phone = newPhone()
        login.findViewById<EditText>(R.id.etInputNum).setText(phone)
        login.findViewById<View>(R.id.btnCode).performClick()
        waitToast("请先阅读用户协议和隐私政策")
        // Without agreement, no code may reach the server for this phone.
        assertEquals(null, MusicServer.sms[phone])

        login.findViewById<View>(R.id.btnAgree).performClick()
        login.findViewById<EditText>(R.id.etInputNum).setText("")
        login.findViewById<View>(R.id.btnCode).performClick()
        // With agreement given but an empty phone, the toast is the username hint.
        waitToast(login.getString(R.string.hint_login_username))

        val code = getCode(login, phone)
        // The code field is still empty here, so the code hint is expected first.
        login.findViewById<View>(R.id.btnLogin).performClick()
        waitToast(login.getString(R.string.hint_login_code))
        // Picks a six-digit code that cannot equal the one sent: 111111 if the real code is
        // 000000, and 000000 otherwise.
        login.findViewById<EditText>(R.id.etInputCode).setText(if (code == "000000") "111111" else "000000")
        login.findViewById<View>(R.id.btnLogin).performClick()
        waitToast("验证码错误")
        // A refused login must leave no token stored and the screen open.
        assertEquals("", token())
        assertFalse(login.isFinishing)
    }

    // ---- third-party login, binding ----

    @Test
    fun wechatLoginBindsAPhoneThenSignsInDirectly() {
        val login = Host.open(LoginActivity::class.java).get()
        login.findViewById<View>(R.id.btnAgree).performClick()
        login.findViewById<View>(R.id.btnWxlogin).performClick()
        // A WeChat login not yet bound leads to BindPhoneActivity, where a phone and its code
        // finish the login.
        val bind = openStarted(BindPhoneActivity::class.java)
        val phone = newPhone()
        val code = getCode(bind, phone)
        bind.findViewById<EditText>(R.id.etInputCode).setText(code)
        bind.findViewById<View>(R.id.btnLogin).performClick()
        Host.idleUntil { bind.isFinishing }

        val user = userOf(token())!!
        assertEquals(phone, user["bindPhone"].asString)
        assertTrue(login.isFinishing)
        // thirdId is the id the server stored for the WeChat account. The second login below must
        // resolve to it and to the same user id.
        val wechatId = user["thirdId"].asString

        // Clearing the stored user data drops the token, so the second WeChat login must sign in
        // again. This time the login screen finishes without a binding step.
        SharePreUser.clearAll()
        val again = Host.open(LoginActivity::class.java).get()
        again.findViewById<View>(R.id.btnAgree).performClick()
        again.findViewById<View>(R.id.btnWxlogin).performClick()
        Host.idleUntil { again.isFinishing }
        assertEquals(wechatId, userOf(token())?.get("thirdId")?.asString)
        assertEquals(user["id"], userOf(token())?.get("id"))
    }

    @Test
    fun settingsBindWechatToTheSignedInUser() {
        // Host.signIn returns the server's user object. Reading it later shows what the app sent,
        // and addProperty on it changes what the server answers, as the frozen and youth tests
        // use.
        val user = Host.signIn("绑定微信")
        val setting = Host.open(SettingActivity::class.java).get()
        clickRow(setting, R.id.rvSystemSet, setting.getString(R.string.tips_pay_wechat))
        waitToast("绑定成功")
        assertNotNull(user["wechatId"])
    }

    // ---- log out, delete the account, 401 / 409 ----

    @Test
    fun logsOutAndDeletesTheAccount() {
        Host.signIn("退出用户")
        val setting = Host.open(SettingActivity::class.java).get()
        setting.findViewById<View>(R.id.tvLogOut).performClick()
        // Confirming the dialog logs out: LoginActivity is started, the token cleared and the
        // settings screen finished.
        clickSure()
        started(LoginActivity::class.java)
        assertEquals("", token())
        assertTrue(setting.isFinishing)

        val user = Host.signIn("注销用户")
        val token = token()
        val setting2 = Host.open(SettingActivity::class.java).get()
        clickRow(setting2, R.id.rvSystemSet, setting2.getString(R.string.tip_user_del))
        // Deleting the account goes through LogoutActivity, which shows the server's terms in its
        // WebView.
        val logout = openStarted(LogoutActivity::class.java)
        val web = logout.findViewById<WebView>(R.id.webView)
        Host.idleUntil { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("注销后账号信息将被删除") == true }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL?.data.orEmpty().contains("注销后账号信息将被删除"))
        assertTrue(logout.findViewById<CheckBox>(R.id.cbAgreement).text.contains("用户注销协议"))

        logout.findViewById<View>(R.id.btnSubmit).performClick()
        // Submitting without ticking cbAgreement only toasts. The confirm dialog comes once the
        // box is ticked.
        waitToast("请先阅读并同意以上协议")
        logout.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        logout.findViewById<View>(R.id.btnSubmit).performClick()
        clickSure()
        started(LoginActivity::class.java)
        assertEquals("", token())
        // The old token is gone on the server as well as locally, and the user row is kept with
        // cancelled set to 1.
        assertEquals(null, MusicServer.tokens[token])
        assertEquals(1, user["cancelled"]?.asInt)
    }

    @Test
    fun anExpiredOrFrozenAccountGoesBackToLogin() {
        // A random token the server does not know. The profile submit with it must send the app
        // back to login and clear the stored token.
        SharePreUser.saveString(Constance.TOKEN.v2, "expired-" + UUID.randomUUID())
        Host.open(MainActivity::class.java)
        val info = Host.open(PersonalUserInfoActivity::class.java).get()
        // Opening MainActivity and the info screen may queue starts. Draining them keeps started()
        // below from matching one of those instead of the login caused by the submit.
        drainStarted()
        info.findViewById<View>(R.id.tvSubmit).performClick()
        started(LoginActivity::class.java)
        assertEquals("", token())

        val user = Host.signIn("冻结用户")
        // Marking the server user frozen after sign-in makes the next submit fail. The app must
        // toast, clear the token and finish, and the nickname must stay unchanged on the server.
        user.addProperty("frozen", 1)
        val info2 = Host.open(PersonalUserInfoActivity::class.java).get()
        info2.findViewById<EditText>(R.id.tvNickname).setText("新名字")
        info2.findViewById<View>(R.id.tvSubmit).performClick()
        started(LoginActivity::class.java)
        waitToast(info2.getString(R.string.alert_user_frozen))
        assertEquals("", token())
        assertTrue(info2.isFinishing)
        assertEquals("冻结用户", user["nickname"].asString)
    }

    @Test
    fun anExperienceCardTheServerHoldsIsShownOnceAtStart() {
        Host.signIn("体验卡用户").addProperty("experienceCard", "7天")  // as the seed's 听风的人 holds one
        // Counts every shown dialog whose tvContent reads +7天, so a second showing would give 2.
        fun cards() = ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(R.id.tvContent)?.text?.toString() == "+7天" }
        Host.open(MainActivity::class.java)
        Host.idleUntil { cards() == 1 }
        assertEquals(1, cards())

        ShadowToast.reset()
        Host.open(MainActivity::class.java)  // the next start: the card was shown, the user holds none
        // Neither a second card nor a toast should come, so this wait normally runs its full bound
        // of 5 and ends early only if one of them appears.
        Host.idleUntil(5) { cards() > 1 || Host.lastToast() != null }  // neither comes
        assertEquals(1, cards())
        assertEquals(null, Host.lastToast())
    }

    // ---- profile ----

    @Test
    fun editsTheProfileThroughThePickers() {
        val user = Host.signIn("资料用户")
        val main = Host.open(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tabMusic).performClick()
        Host.idleUntil { "资料用户" in Host.texts(main.window.decorView) }
        main.findViewById<View>(R.id.reUserInfo).performClick()
        val info = openStarted(PersonalUserInfoActivity::class.java)
        assertEquals("资料用户", info.findViewById<EditText>(R.id.tvNickname).text.toString())

        info.findViewById<View>(R.id.linSex).performClick()
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        (allViews(dialog.window!!.decorView).filterIsInstance<NumberPicker>()[0]).value = 1
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the posted work so the chosen value reaches its text field before the next picker
        // opens.
        shadowOf(Looper.getMainLooper()).idle()
        info.findViewById<View>(R.id.linBirth).performClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        // DatePicker months are zero-based, so updateDate(1998, 4, 20) is 20 May, shown as
        // 1998-05-20.
        allViews(dialog.window!!.decorView).filterIsInstance<DatePicker>()[0].updateDate(1998, 4, 20)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        info.findViewById<View>(R.id.linCity).performClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Sets the dialog's first NumberPicker to 2, which must yield 西藏自治区-拉萨市 as asserted below.
        allViews(dialog.window!!.decorView).filterIsInstance<NumberPicker>()[0].value = 2
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        info.findViewById<EditText>(R.id.tvNickname).setText("格桑梅朵")
        info.findViewById<EditText>(R.id.editIntro).setText("爱唱山歌")
        assertEquals(listOf("女", "1998-05-20", "西藏自治区-拉萨市"),
            listOf(R.id.tvSex, R.id.tvBirthDay, R.id.tvCity).map { info.findViewById<TextView>(it).text.toString() })

        info.findViewById<View>(R.id.tvSubmit).performClick()
        Host.idleUntil { info.isFinishing }
        // On the server the profile is stored as separate fields: sex as "2", and the city text
        // split into province and city.
        assertEquals(listOf("格桑梅朵", "2", "1998-05-20", "西藏自治区", "拉萨市", "爱唱山歌"),
            listOf("nickname", "sex", "birthday", "province", "city", "intro").map { user[it]?.asString })
    }

    /**
     * Depth-first list of a view and all its descendants, with the view itself first.
     */
    private fun allViews(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

    // ---- settings ----

    @Test
    fun settingsShowAndClearTheCacheAndKeepTheFontLevel() {
        // A fresh directory under the cache dir holds a 3000-byte song and a lyric file. Both are
        // registered as a download, so the settings screen counts them and clearing deletes them.
        val dir = File(app.cacheDir, "download-" + UUID.randomUUID()).also { it.mkdirs() }
        val song = File(dir, "song.mp3").also { it.writeBytes(ByteArray(3000)) }
        val lrc = File(dir, "song.lrc").also { it.writeText("[00:00.00]缓存") }
        DBDownUtils.put(DownloadBean().apply {
            // The id is random in 900000..989999, so repeated runs add distinct download rows.
            id = 900000L + Random.nextInt(90000); name = "缓存歌曲" + id; musicLocalUrl = song.path; lrcLocalUrl = lrc.path
        })
        val setting = Host.open(SettingActivity::class.java).get()
        val size = setting.findViewById<TextView>(R.id.tvTime)
        Host.idleUntil { "KB" in size.text || "MB" in size.text }
        // Any non-zero size passes: the label must start with 缓存 and differ from 缓存0.00KB.
        assertTrue(size.text.toString(), size.text.startsWith("缓存") && size.text.toString() != "缓存0.00KB")

        setting.findViewById<View>(R.id.cache_item).performClick()
        clickSure()
        // After clearing, the label reads 缓存0kb, a different format from the 0.00KB checked above.
        Host.idleUntil { size.text.toString() == "缓存0kb" }
        assertEquals("缓存0kb", size.text.toString())
        assertFalse(song.exists() || lrc.exists())
        waitToast("已清除缓存")

        clickRow(setting, R.id.rvSystemSet, setting.getString(R.string.srl_header_ztsz))
        val font = openStarted(TextBaseActivity::class.java)
        clickRow(font, R.id.rvSystemSet, font.getString(R.string.srl_header_large))
        font.findViewById<View>(R.id.tvLogOut).performClick()
        // Choosing the large size and saving stores font_level as 2. The next SettingActivity then
        // opens with a fontScale of 1.1.
        assertEquals(2, SharePreUtils.getInt("font_level", 0))
        assertTrue(font.isFinishing)
        assertEquals(1.1f, Host.open(SettingActivity::class.java).get().resources.configuration.fontScale, 0.001f)
    }

    @Test
    fun theFloatingWindowSwitchIsKept() {
        // The overlay permission is reported as granted before the settings screen opens.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        val setting = Host.open(SettingActivity::class.java).get()
        val rv = setting.findViewById<RecyclerView>(R.id.rvSystemSet)
        clickRow(setting, R.id.rvSystemSet, setting.getString(R.string.tips_hint_floating))
        // The row is looked up again after clickRow has laid the list out, so its switch can be
        // read before and after the click.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { setting.getString(R.string.tips_hint_floating) in Host.allTexts(it) }
        val switch = row.findViewById<CheckedTextView>(R.id.tvWifiBtn)
        val before = switch.isChecked
        switch.performClick()
        assertEquals(!before, switch.isChecked)
        // The stored FLOAT_MODE flag must match the switch. It reads as true when unset.
        assertEquals(!before, SharePreUtils.getBool(Constance.FLOAT_MODE.v1, true))
    }

    @Test
    fun agreementsShowTheTextsFromTheServer() {
        // type 1 selects the agreement whose text is checked below.
        val about = Host.open(AgreementActivity::class.java, Intent().putExtra("type", 1)).get()
        val web = about.findViewById<WebView>(R.id.webView)
        Host.idleUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL?.data.orEmpty().contains("藏地音乐，记录高原的声音。"))
    }

    // ---- youth mode ----

    @Test
    fun youthModeSetsThePasswordShowsItsAlbumsAndClosesWithThePassword() {
        // Sets the local hour to noon so the youth-mode hour check lets the flow through.
        atNoon()
        val user = Host.signIn("青少年")
        val setting = Host.open(SettingActivity::class.java).get()
        clickRow(setting, R.id.rvSystemSet, setting.getString(R.string.youth_mode_title))
        val youth = openStarted(YouthModeActivity::class.java)
        youth.findViewById<View>(R.id.btnPublish).performClick()
        // Without the ticked agreement, btnPublish only toasts.
        waitToast("请先阅读并同意")
        youth.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        youth.findViewById<View>(R.id.btnPublish).performClick()
        // The four-digit password typed in the latest dialog reaches the server, which then holds
        // teenager = 1 and a password. The local youth flag is set as well.
        typePassword(ShadowDialog.getLatestDialog(), "2468")
        Host.idleUntil { user["teenager"]?.asInt == 1 && user["teenagerPassword"] != null }
        assertTrue(SharePreUtils.getBool("youth"))
        // Once youth mode is set, the button shows tips_enter, and the next click opens the
        // albums.
        assertEquals(youth.getString(R.string.tips_enter), youth.findViewById<TextView>(R.id.btnPublish).text.toString())

        youth.findViewById<View>(R.id.btnPublish).performClick()
        val albums = openStarted(FeaturedAlbumsActivity::class.java)
        Host.idleUntil { "雪域之光" in Host.texts(albums.window.decorView) }
        assertTrue(Host.texts(albums.window.decorView).containsAll(listOf("雪域之光", "高原的风")))

        albums.findViewById<View>(R.id.btnRightText).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        // A wrong password must toast and leave youth mode on. The right one then ends it:
        // MainActivity starts, teenager returns to 0 on the server and the albums screen finishes.
        typePassword(dialog, "1357")
        waitToast(albums.getString(R.string.youth_mode_dialog_password_no))
        assertTrue(SharePreUtils.getBool("youth"))
        albums.findViewById<View>(R.id.btnRightText).performClick()
        dialog = ShadowDialog.getLatestDialog()
        typePassword(dialog, "2468")
        started(MainActivity::class.java)
        Host.idleUntil { user["teenager"]?.asInt == 0 }
        assertFalse(SharePreUtils.getBool("youth"))
        assertEquals(0, user["teenager"].asInt)
        assertTrue(albums.isFinishing)
    }

    @Test
    fun welcomeOpensYouthModeUnlessTheServerTurnedItOff() {
        atNoon()
        val user = Host.signIn("欢迎页")
        // With FIRST_OPEN false and the youth flag true, WelcomeActivity opens as on a later start
        // with youth mode on.
        SharePreUtils.saveBool(Constance.FIRST_OPEN.v1, false)
        SharePreUtils.saveBool("youth", true)
        user.addProperty("teenager", 1)
        Host.open(WelcomeActivity::class.java)
        started(FeaturedAlbumsActivity::class.java)
        assertTrue(SharePreUtils.getBool("youth"))

        user.addProperty("teenager", 0)  // turned off on the server (another device)
        Host.open(WelcomeActivity::class.java)
        started(MainActivity::class.java)
        // The local youth flag follows the server's teenager value, so it is cleared here.
        assertFalse(SharePreUtils.getBool("youth"))
    }

    /** Youth mode on, and the ad kept from the last start a video with no address: the welcome goes on to the youth-mode albums. */
    @Test
    fun welcomeWithAVideoAdWithoutAddressOpensYouthMode() {
        atNoon()
        Host.signIn("看广告的人").addProperty("teenager", 1)
        SharePreUtils.saveBool(Constance.FIRST_OPEN.v1, false)
        SharePreUtils.saveBool("youth", true)
        SharePreUtils.saveString("ad", """{"code":"200","msg":"","data":[{"id":"adv","sort":1,"viewType":1,"img":""}]}""")  // as HomeAdSubscriber keeps it
        // viewType 1 with an empty img is the stored ad. The welcome must still go on to
        // FeaturedAlbumsActivity.
        Host.open(WelcomeActivity::class.java)
        started(FeaturedAlbumsActivity::class.java)
    }
}
