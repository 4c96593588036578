/*
 * Subclasses Gson's TypeToken so the generic type DashboardObject survives erasure and can be read
 * at runtime for deserialization.
 */
package com.garvivex.home.Fragments;

import com.garvivex.models.Dashboard.DashboardObject;
import com.google.gson.reflect.TypeToken;

class DashboardObjectTypeToken extends TypeToken<DashboardObject> {

  final HomeFragment fragment;

    DashboardObjectTypeToken(HomeFragment fragment) {
        this.fragment = fragment;
    }

}
