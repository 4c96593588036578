/*
 * A Gson TypeToken subclass that captures SetupGuideObject as its runtime type and keeps a
 * reference to the home fragment.
 */
package com.garvivex.home.Fragments;

import com.garvivex.models.SetupGuide.SetupGuideObject;
import com.google.gson.reflect.TypeToken;

class SetupGuideObjectTypeToken extends TypeToken<SetupGuideObject> {

  final HomeFragment fragment;

    SetupGuideObjectTypeToken(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
