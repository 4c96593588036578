/*
 * Carries a product-detail reply: status text, optional message and optional product.
 */
package com.garvivex.dataPlan

import com.garvivex.models.Products.Product

data class ProductDetailResponse (
    val status: String,
    val msg: String?,
    val product: Product?
)
