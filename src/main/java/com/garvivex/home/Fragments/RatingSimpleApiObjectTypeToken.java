/*
 * A Gson TypeToken subclass whose captured runtime type is SimpleApiObject. It also holds a
 * reference to the rating bottom dialog fragment.
 */
package com.garvivex.home.Fragments;

import com.garvivex.models.SimpleApiObject;
import com.google.gson.reflect.TypeToken;

class RatingSimpleApiObjectTypeToken extends TypeToken<SimpleApiObject> {

  final HomeFragment.RatingBottomDialogFragment fragment;

    RatingSimpleApiObjectTypeToken(HomeFragment.RatingBottomDialogFragment fragment) {
        this.fragment = fragment;
    }
}
