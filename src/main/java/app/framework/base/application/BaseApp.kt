package app.framework.base.application

import android.app.Application
import android.content.Context

/**
 * Base application: keeps the running instance so that code without a Context can reach it.
 */
open class BaseApp : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        /**
         * Set only in onCreate; instance() and getContext() throw
         * UninitializedPropertyAccessException if called before that.
         */
        private lateinit var app: BaseApp

        @JvmStatic
        fun instance(): BaseApp = app

        @JvmStatic
        fun getContext(): Context = app.applicationContext
    }
}
