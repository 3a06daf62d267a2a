package com.cyvolia.fire

import com.cyvolia.fire.base.App
import com.cyvolia.fire.pure.KleeFragment
import com.cyvolia.fire.pure.MainActivity
import com.cyvolia.fireklee.R
import java.io.File
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsAndMainActivityHoldsTheHomePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertSame(TestWifi.app, App.app)
        assertTrue(File(App.context.filesDir, "mmkv").isDirectory)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is KleeFragment)
    }
}
