/*
 * App-wide compile-time constants shared by other classes.
 */
package com.garvivex

object Constants {
    const val AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"

    const val multiButtonActivityRequestCode = 10001
}
