package notice.toast.widget

import android.content.Context
import android.widget.Toast

object ToastHelper {

    /**
     * Only builds the toast; the caller must call show().
     */
    fun make(context: Context, text: CharSequence): Toast =
        Toast.makeText(context, text, Toast.LENGTH_SHORT)
}
