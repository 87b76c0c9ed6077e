/*
 * Shows a fixed-length list of reservation cards that all carry one Trip and hands that Trip to
 * the listener when a card is tapped. Each holder looks up its photo and card views once, when it
 * is created. Binding only sets the click listener and leaves the photo untouched.
 */
package com.cytenor.app.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.cytenor.app.OnTripClickListener
import com.cytenor.app.R
import com.cytenor.app.model.Trip

class ReservationAdapter(items: Trip, context: Context, mListener: OnTripClickListener) : RecyclerView.Adapter<ReservationAdapter.ViewHolder>() {

    val context: Context
    var mListener: OnTripClickListener
    var mContext: Context
    /**
     * One Trip is shared by every row. The click lambda reads this field at tap time, so
     * reassigning it changes what any later tap reports.
     */
    var items: Trip

    init {
        this.items = items
        this.context = context
        this.mListener = mListener
        mContext = this.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservationAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_reservations, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReservationAdapter.ViewHolder, position: Int) {
        // Every row reports the items field, so all cards lead to the same details.
        holder.lyCard.setOnClickListener { mListener.onTripDetails(items) }
    }

    override fun getItemCount(): Int {
        // The count is a constant and does not come from the items, so the list always shows 100
        // rows.
        return 100
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPhoto: ImageView
        val lyCard: LinearLayout

        init {
            ivPhoto = view.findViewById(R.id.ivPhoto)
            lyCard = view.findViewById(R.id.lyCard)
        }
    }
}
