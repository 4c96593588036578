/*
 * Pairs an optional page id with optional promotional info from Product.
 */
package com.garvivex.models

import com.garvivex.models.Products.Product

data class PageGenericContentObject(
    val page_id: String?,
    val promotional_info: Product.PromotionalObject?
)
