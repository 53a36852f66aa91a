/*
 * Shows one page of tooltip text. newInstance stores a page position and the whole tooltip array
 * in the fragment arguments, and onCreateView reads both back, inflates the binding and fills the
 * title and body from the entry at that position. The binding exists only once onCreateView has
 * run, so setContent must not be called before then.
 */
package com.talnotec.app.dialogs.version

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnotec.app.databinding.ToolTipsTextFragmentBinding

class TooltipsTextFragment : Fragment() {
    private lateinit var binding: ToolTipsTextFragmentBinding

    companion object {

        private const val KEY_POSITION = "KEY_POSITION"
        private const val ARRAY_TOOLTIPS = "ARRAY_TOOLTIPS"

        /**
         * Every page carries the full array plus its own index, so a position outside the array
         * fails with an index error only when the view is built.
         */
        fun newInstance(position: Int, arrayOfToolTips: Array<ToolTipScreen>): Fragment {
            val fragment = TooltipsTextFragment()
            val args = Bundle()
            args.putInt(KEY_POSITION, position)
            args.putParcelableArray(ARRAY_TOOLTIPS, arrayOfToolTips)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ToolTipsTextFragmentBinding.inflate(inflater)
        val pos = requireArguments().getInt(KEY_POSITION)
        // A bundle read back from a parcel holds a plain Parcelable array, so each item is cast.
        val arrayOfToolTips = requireArguments().getParcelableArray(ARRAY_TOOLTIPS)!!
                .map { it as ToolTipScreen }.toTypedArray()
        setContent(pos, arrayOfToolTips)
        return binding.root
    }

    /**
     * Reads the entry at pos without a range check and copies its title and description into the
     * inflated views.
     */
    fun setContent(pos: Int, arrayOfToolTips: Array<ToolTipScreen>) {
        binding.title.text = arrayOfToolTips[pos].title
        binding.body.text = arrayOfToolTips[pos].description
    }
}
