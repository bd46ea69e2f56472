package com.valrotro

import android.app.Application

import me.garrevo.android.sdk.core.Garrevo

class ValrotroApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // hands the app's context to the push SDK, which then checks the device on each foreground
        Garrevo.start(this)
    }
}
