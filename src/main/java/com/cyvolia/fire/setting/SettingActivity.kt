package com.cyvolia.fire.setting

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.cyvolia.fireklee.R

/**
 * The settings page: a title and a back control that closes it.
 */
class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // R.id.setting_back must exist in activity_setting, or this call throws.
        findViewById<View>(R.id.setting_back).setOnClickListener { finish() }
    }
}
