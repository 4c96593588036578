/*
 * A Gson TypeToken subclass that keeps SimpleApiObject as its runtime generic type and holds the
 * home fragment.
 */
package com.garvivex.home.Fragments;

import com.garvivex.models.SimpleApiObject;
import com.google.gson.reflect.TypeToken;

class SimpleApiObjectTypeToken extends TypeToken<SimpleApiObject> {

  final HomeFragment fragment;

    SimpleApiObjectTypeToken(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
