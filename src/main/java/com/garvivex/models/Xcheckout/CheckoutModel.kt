/*
 * Groups one checkout's arrival date, recommendation id, product list and XCheckout mode into a
 * single value.
 */
package com.garvivex.models.Xcheckout

import com.garvivex.core.xCheckout.XCheckout
import com.garvivex.models.Products.Product

data class CheckoutModel(
    val arivalDate: String,
    val recommendationId: Int,
    val checkoutItems: ArrayList<Product>,
    val checkoutMode: XCheckout.CheckoutMode
)
