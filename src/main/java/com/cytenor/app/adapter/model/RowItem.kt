package com.cytenor.app.adapter.model

/**
 * CyteNor Custom Row Item Model class.
 */

class RowItem
/**
 * Custom App[RowItem] Constructor.
 */
(var title: String, var icon: Int)
