package com.talnotec.app.data.models.response.wallet

/** wallet/getBalance: the user's coins. */
class WalletBalanceResponse(val balance: Int = 0)

/** wallet/setInAppPayment: the validated purchase. */
class WalletPaymentResponse(val msg: String? = null, val balance: Int = 0)
