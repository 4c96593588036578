/*
 * One welcome slide: its image, title and description text.
 */
package com.garvivex.welcome

import com.garvivex.models.GenericPopUpModel

data class WelcomePageContentModel(
    val img: GenericPopUpModel.ImageModel,
    val title: String,
    val desc: String
)
