/*
 * Groups the string values needed to start a Stripe checkout; only intent_id can be reassigned.
 */
package com.garvivex.models

data class StripeCheckoutData(
    val status: String,
    val paymentIntent: String,
    val ephemeralKey: String,
    val customer: String,
    val publishableKey: String,
    var intent_id: String
)
