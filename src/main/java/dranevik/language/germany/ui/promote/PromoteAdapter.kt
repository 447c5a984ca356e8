/*
 * RecyclerView adapter that shows a list of promoted apps, each row with a name and an icon.
 * onBindViewHolder styles free entries bold and black and forwards row clicks to the supplied
 * OnAppClickListener. Each position reports its own view type, so a recycled holder is only reused
 * for the same position.
 */
package dranevik.language.germany.ui.promote

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dranevik.language.germany.R

class PromoteAdapter(
        private val listAppPromote: ArrayList<PromoteApp>,
        private val listener: OnAppClickListener) : RecyclerView.Adapter<PromoteAdapter.PromoteViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PromoteAdapter.PromoteViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.item_promote_app, viewGroup, false)
        return PromoteViewHolder(view)
    }

    override fun onBindViewHolder(holder: PromoteAdapter.PromoteViewHolder, position: Int) {
        val app = listAppPromote[position]
        val itemView = holder.itemView

        // Non-free rows never reset this style; that holds only because a holder bound here is
        // never reused for another position.
        if (app.isFree()) {
            itemView.findViewById<TextView>(R.id.tvAppName).setTypeface(null, Typeface.BOLD)
            itemView.findViewById<TextView>(R.id.tvAppName).setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
        }

        itemView.findViewById<TextView>(R.id.tvAppName).text = app.getName()
        itemView.findViewById<ImageView>(R.id.imgIconApp).setImageDrawable(ContextCompat.getDrawable(itemView.context, app.getIconRes()))

        // Replaced on every bind so the click captures this position's app.
        itemView.setOnClickListener { listener.onAppClick(app) }
    }

    override fun getItemCount(): Int {
        return listAppPromote.size
    }

    // every position gets its own view type
    override fun getItemViewType(position: Int): Int {
        return position
    }


    inner class PromoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Lets the host decide what to do with a chosen app, for example open its URL.
     */
    interface OnAppClickListener {
        fun onAppClick(app: PromoteApp)
    }
}
