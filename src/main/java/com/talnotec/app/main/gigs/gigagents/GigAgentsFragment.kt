/*
 * Shows one gig passed in under the "ticket" argument: its title, a state line, and a list of
 * ticket agents. Presale agents come before onsale agents, and tapping a row opens that agent's
 * url through presentChrome.
 */
package com.talnotec.app.main.gigs.gigagents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.data.models.response.gigs.GigItemResponse
import com.talnotec.app.databinding.FragmentGigAgentsBinding
import com.talnotec.app.utility.presentChrome

/** One gig (argument "ticket"): its state and the agents selling tickets; a tap opens the agent's page. */
class GigAgentsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentGigAgentsBinding.inflate(inflater, container, false)
        // Throws if the argument is missing or is not a GigItemResponse.
        val gig = requireArguments().getSerializable("ticket") as GigItemResponse
        binding.gigAgentsTitle.text = gig.title ?: gig.name
        // Cancelled takes priority over sold out; a gig that is neither gets an empty state line.
        binding.gigAgentsState.text = when {
            gig.isCancelled -> getString(R.string.gig_cancelled)
            gig.isSoldOut -> getString(R.string.gig_sold_out)
            else -> ""
        }
        // Null lists count as empty; the list adapter shows names in this same order, so a row
        // position indexes straight into agents.
        val agents = (gig.presaleUrls.orEmpty() + gig.onsaleUrls.orEmpty())
        binding.gigAgentsList.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, agents.map { it.name })
        binding.gigAgentsList.setOnItemClickListener { _, _, position, _ ->
            presentChrome(this, agents[position].name, agents[position].url)
        }
        // The gigs list underneath must not take this page's touches.
        binding.root.isClickable = true
        return binding.root
    }
}
