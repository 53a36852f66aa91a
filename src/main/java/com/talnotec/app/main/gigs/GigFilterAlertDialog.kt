/*
 * Shows a list dialog of gig countries and passes the chosen one back through a callback.
 */
package com.talnotec.app.main.gigs

import android.app.Activity
import android.app.AlertDialog
import com.talnotec.app.R
import com.talnotec.app.main.gigs.adapters.GigFilterListViewAdapter

/** Lists the gigs' countries; choosing one hands it to [onCountrySelected]. */
class GigFilterAlertDialog(
    private val activity: Activity?,
    private val onCountrySelected: (String) -> Unit,
    private val countries: ArrayList<String>
) {
    fun showDialog() {
        // Without an activity nothing is shown and the callback never fires.
        val act = activity ?: return
        AlertDialog.Builder(act)
            .setTitle(R.string.gig_filter_title)
            .setAdapter(GigFilterListViewAdapter(act, countries)) { dialog, which ->
                dialog.dismiss()
                // The adapter is built from the same countries list, so the row index which picks
                // the matching country.
                onCountrySelected(countries[which])
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
