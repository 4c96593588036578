package com.garvivex.Home.Fragments;

import com.garvivex.Models.SetupGuide.SetupGuideObject;
import com.google.gson.reflect.TypeToken;

/**
 * Gson type token for a SetupGuideObject response, holding its owning fragment.
 */
class SetupGuideObjectTypeToken extends TypeToken<SetupGuideObject> {

  final HomeFragment fragment;

    SetupGuideObjectTypeToken(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
