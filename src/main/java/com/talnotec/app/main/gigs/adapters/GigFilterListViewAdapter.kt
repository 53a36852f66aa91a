package com.talnotec.app.main.gigs.adapters

import android.content.Context
import android.widget.ArrayAdapter

/** The countries that gigs can be filtered by. */
class GigFilterListViewAdapter(context: Context?, countries: ArrayList<String>) :
    ArrayAdapter<String>(context!!, android.R.layout.simple_list_item_1, countries)
