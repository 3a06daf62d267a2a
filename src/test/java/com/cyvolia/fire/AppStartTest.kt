package com.cyvolia.fire

import com.cyvolia.fire.base.App
import com.cyvolia.fire.pure.KleeFragment
import com.cyvolia.fire.pure.MainActivity
import com.cyvolia.fireklee.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsAndMainActivityHoldsTheHomePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The application started from the manifest must be the one the helpers use.
        assertSame(TestWifi.app, App.app)
        // Start-up must create the mmkv directory under filesDir.
        assertTrue(File(App.context.filesDir, "mmkv").isDirectory)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is KleeFragment)
    }

    @Test
    fun recreatingKeepsOneHomePageAndOneMonitor() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Receivers registered before recreation. An equal count afterwards means the old page's
        // monitor was unregistered.
        val receivers = shadowOf(TestWifi.app).registeredReceivers.size
        controller.recreate()
        // Exactly one fragment after recreate: the page is restored, not added a second time.
        assertEquals(1, controller.get().supportFragmentManager.fragments.size)
        assertEquals(receivers, shadowOf(TestWifi.app).registeredReceivers.size)
    }
}
