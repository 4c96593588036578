/*
 * Callback an XDashCardObject stores to receive clicks on its card's View.
 */
package com.garvivex.core.xDashboard;

import android.view.View;

public interface XDashCardClickListener {
  void onClickNotification(View view);
}
