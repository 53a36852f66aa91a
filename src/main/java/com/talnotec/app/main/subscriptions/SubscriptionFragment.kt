/*
 * Shows buttons for the monthly and yearly subscriptions that WalletManager currently holds, and
 * starts a purchase on tap. The view is filled once it exists and again on each subscriptions
 * broadcast, so store data that arrives later replaces the first rendering. The receiver is
 * registered on the activity from onViewCreated until onDestroyView, which keeps its callbacks
 * within the time the binding is set.
 */
package com.talnotec.app.main.subscriptions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.databinding.FragmentSubscriptionBinding
import com.talnotec.app.main.managers.WalletManager

/**
 * Shows the cheapest monthly and yearly subscription the store offers, or the store's answer when
 * it offers none. Refreshed on the "subscriptions_received" broadcast.
 */
class SubscriptionFragment : Fragment() {

    private lateinit var binding: FragmentSubscriptionBinding

    private val subscriptionsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == SUBSCRIPTIONS_RECEIVED) showSubscriptions()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSubscriptionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().registerReceiver(subscriptionsReceiver, IntentFilter(SUBSCRIPTIONS_RECEIVED))
        // Draws at once with whatever configs are already loaded, because the broadcast may have
        // come before registration.
        showSubscriptions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireActivity().unregisterReceiver(subscriptionsReceiver)
    }

    private fun showSubscriptions() {
        val monthly = WalletManager.subscriptionConfigs[ProductType.SUBSCRIPTION_MONTHLY]?.getSubscriptionToDisplay()
        val yearly = WalletManager.subscriptionConfigs[ProductType.SUBSCRIPTION_YEARLY]?.getSubscriptionToDisplay()
        bindButton(binding.subscriptionMonthlyButton, monthly, R.string.subscription_monthly_price)
        bindButton(binding.subscriptionYearlyButton, yearly, R.string.subscription_yearly_price)
        // Either button means a plan can be chosen; with neither, the billing message is preferred
        // over the generic text.
        binding.subscriptionStatusTextView.text = when {
            monthly != null || yearly != null -> getString(R.string.subscription_choose_plan)
            else -> WalletManager.billingUnavailableMessage ?: getString(R.string.subscription_none_available)
        }
    }

    private fun bindButton(button: Button, subscription: Subscription?, label: Int) {
        button.isVisible = subscription != null
        // A hidden button keeps its old text and listener.
        subscription ?: return
        val trial = subscription.freeTrialPeriod
        // A trial of "7 days" appends " (7 days)" to the formatted price label; a null or empty
        // trial appends nothing.
        button.text = getString(label, subscription.price) + if (trial.isNullOrEmpty()) "" else " ($trial)"
        // A tap on a subscription without an SKU does nothing.
        button.setOnClickListener { subscription.sKU?.let { WalletManager.purchaseSubscription(it) } }
    }

    companion object {
        const val SUBSCRIPTIONS_RECEIVED = "subscriptions_received"
    }
}
