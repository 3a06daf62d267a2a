package app.wifi.list

import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class WifiItem(val scanResult: ScanResult)

/**
 * The home page's network list; each row shows a network's SSID and signal.
 */
class WifiListAdapter : RecyclerView.Adapter<WifiListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(android.R.id.text1)
        val signal: TextView = view.findViewById(android.R.id.text2)
    }

    private var items: List<WifiItem> = emptyList()
    /**
     * Null until Qoo00QQ0OQ is called; clicks before that do nothing.
     */
    private var onItemClick: ((WifiListAdapter, View, Int) -> Unit)? = null

    fun QoQOoQoQQQoo0(list: List<WifiItem>) {
        items = list
        // Redraws every row, because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    /**
     * Returns the list last passed to QoQOoQoQQQoo0, or an empty list before that.
     */
    fun QQQoQQQooQ0(): List<WifiItem> = items

    fun Qoo00QQ0OQ(listener: (WifiListAdapter, View, Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val scanResult = items[position].scanResult
        holder.name.text = scanResult.SSID
        // level is the RSSI in dBm, so -65 shows as "-65 dBm".
        holder.signal.text = "${scanResult.level} dBm"
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not taken from bind time, so it follows
            // rows that have moved since.
            onItemClick?.invoke(this, it, holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount(): Int = items.size
}
