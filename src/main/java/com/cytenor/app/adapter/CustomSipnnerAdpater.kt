/*
 * Supplies spinner rows from a list of strings, inflating one layout per row. Each row's title
 * view is cached in a holder kept in the view's tag, so recycled rows skip the lookup. Count, item
 * and id all come straight from the list, and the id is the position.
 */
package com.cytenor.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.cytenor.app.R
import com.cytenor.app.views.CustomTextView

// ADAPTER FOR CUSTOM SPINNER

class CustomSipnnerAdpater(context: Context, listItemsTxt: ArrayList<String>) : BaseAdapter() {
    val mInflater: LayoutInflater
    val context: Context
    var listItemsTxt: ArrayList<String>
    override fun getCount(): Int {
        return listItemsTxt.size
    }

    override fun getItem(position: Int): Any? {
        return listItemsTxt[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * When the spinner passes no view to reuse, a new row is inflated and its holder stored as the
     * tag. Otherwise the tag set earlier is read back, which relies on every recycled view having
     * come from this method.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: ItemRowHolder

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_custom_spinner_layout, parent, false)!!
            holder = ItemRowHolder(convertView)
            convertView?.tag = holder
        } else {
            holder = convertView.tag as ItemRowHolder
        }

        val lp = convertView.layoutParams
        // The height is set in raw pixels on every bind, so rows are 60 px tall whatever the
        // screen density.
        lp.height = 60
        convertView.layoutParams = lp
        holder.tvTitle.text = listItemsTxt[position]

        return convertView
    }

    private class ItemRowHolder(row: View?) {
        val tvTitle: CustomTextView

        init {
            tvTitle = row?.findViewById<CustomTextView>(R.id.tvTitle)!!
        }
    }

    init {
        this.context = context
        this.listItemsTxt = listItemsTxt
        mInflater = LayoutInflater.from(this.context)
    }
}
