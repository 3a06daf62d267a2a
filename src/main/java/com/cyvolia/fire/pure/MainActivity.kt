/*
 * Start screen: makes the status bar transparent, inflates the main layout and adds a KleeFragment
 * to its container.
 */
package com.cyvolia.fire.pure

import app.ui.util.StatusBarHelper
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.cyvolia.fireklee.R

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarColor(this, Color.parseColor("#00000000"), false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Skipped on recreation, because the fragment manager restores the existing fragment and a
        // second add would duplicate it.
        if (savedInstanceState == null) {
            val trans: FragmentTransaction = supportFragmentManager.beginTransaction()
            trans.add(R.id.fragment_container, KleeFragment())
            trans.commit()
        }
    }
}
