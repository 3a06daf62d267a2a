/*
 * Application subclass that initializes MMKV storage at startup and exposes the running App and
 * its application Context through companion accessors.
 */
package com.cyvolia.fire.base

import android.content.Context

import app.framework.base.application.BaseApp

import com.tencent.mmkv.MMKV

class App : BaseApp() {

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
    }

    companion object {
        val app: App
            get() = BaseApp.instance() as App
        val context: Context
            get() = BaseApp.getContext()
    }
}
