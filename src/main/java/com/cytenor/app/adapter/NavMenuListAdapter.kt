package com.cytenor.app.adapter

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.cytenor.app.R
import com.cytenor.app.adapter.model.RowItem
import com.cytenor.app.views.CustomTextView

/**
 * CyteNor Custom Menu Adapter class.
 */

/**
 * Custom Menu[com.cytenor.app.adapter.NavMenuListAdapter] Constructor.
 */
class NavMenuListAdapter
/**
 * Custom Menu[com.cytenor.app.adapter.NavMenuListAdapter] Constructor.
 */
(private val context: Context, private val items: ArrayList<RowItem>) : BaseAdapter() {

    /**
     * To getCount the size of items.
     *
     * @return size.
     */
    override fun getCount(): Int {
        return items.size
    }

    /**
     * To get particular Item in position.
     *
     * @param position position of the item.
     * @return Object.
     */
    override fun getItem(position: Int): Any {

        return items[position]
    }

    /**
     * To getItemId.
     *
     * @param position position.
     * @return position.
     */
    override fun getItemId(position: Int): Long {

        return position.toLong()
    }

    /**
     * To set view.
     *
     * @param position    position of the Item.
     * @param convertView convertView.
     * @param parent      parent of  the view.
     * @return View.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var convertView = convertView
        if (convertView == null)
            // Views are only inflated when none is recycled; a reused view keeps its earlier title
            // and icon until they are set below.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false)

        // Every element is a RowItem, so this cast cannot fail for positions within getCount.
        val rowItem = getItem(position) as RowItem

        // Both lookups run on every bind because no holder is cached; the lookups throw if
        // the layout ids hold other view types.
        val txtTitle = convertView!!.findViewById<CustomTextView>(R.id.title)
        val imgIcon = convertView.findViewById<AppCompatImageView>(R.id.icon)

        txtTitle.text = rowItem.title
        // The icon is a drawable resource id, so it must name an existing resource or this call
        // throws.
        imgIcon.setImageResource(rowItem.icon)

        return convertView
    }
}
