package app.framework.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base screen: sets the content view from [getLayoutId] when created.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Layout resource that onCreate passes to setContentView for every subclass.
     */
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the view exists before any code a subclass puts after its
        // own super call.
        setContentView(getLayoutId())
    }
}
