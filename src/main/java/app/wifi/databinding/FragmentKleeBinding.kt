package app.wifi.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cyvolia.fireklee.R

/**
 * View binding of `res/layout/fragment_klee.xml`, written by hand in the generated form.
 */
class FragmentKleeBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val settingIcon: ImageView,
    @JvmField val statusIcon: ImageView,
    @JvmField val statusText: TextView,
    @JvmField val ssidText: TextView,
    @JvmField val strengthText: TextView,
    @JvmField val connectButton: TextView,
    @JvmField val emptyLayout: LinearLayout,
    @JvmField val hintText: TextView,
    @JvmField val openButton: TextView,
    @JvmField val recyclerView: RecyclerView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentKleeBinding {
            // Inflated unattached so parent only supplies layout params; attaching is done on the
            // next line when asked.
            val root = inflater.inflate(R.layout.fragment_klee, parent, false)
            // With a null parent nothing is attached, even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            // The layout's root must be a LinearLayout, and each id must exist in fragment_klee.
            // Arguments follow the constructor's field order.
            return FragmentKleeBinding(
                root as LinearLayout,
                root.findViewById(R.id.setting_icon),
                root.findViewById(R.id.status_icon),
                root.findViewById(R.id.status_text),
                root.findViewById(R.id.ssid_text),
                root.findViewById(R.id.strength_text),
                root.findViewById(R.id.connect_button),
                root.findViewById(R.id.empty_layout),
                root.findViewById(R.id.hint_text),
                root.findViewById(R.id.open_button),
                root.findViewById(R.id.recycler_view)
            )
        }
    }
}
