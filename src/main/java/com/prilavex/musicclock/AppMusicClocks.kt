package com.prilavex.musicclock

import android.graphics.Typeface
import android.os.Build
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import app.music.clock.ads.AdProvider
import app.music.clock.prefs.AppPreferences
import com.facebook.ads.AudienceNetworkAds
import e.e.b.b.a.l_2
import e.f.t1
import h.t.f
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AppMusicClocks : f() {
    lateinit var adProvider: AdProvider

    override fun onCreate() {
        super.onCreate()
        instance = this

        l_2.a(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
        AudienceNetworkAds.initialize(this)
        adProvider = AdProvider(this)

        val builder = t1.F(this)
        builder.a(t1.q_2.Notification)
        builder.c(true)
        builder.b()

        var packageName: String? = getPackageName()
        if (TextUtils.isEmpty(packageName)) packageName = getPackageName()
        AppPreferences.sharedPreferences = getSharedPreferences(packageName!!, 0)
    }

    fun getTypefaceForIndex(index: Int): Typeface {
        return when (index) {
            0 -> Typeface.createFromAsset(assets, resources.getString(R.string.english_MyriadPro_Regular))
            1 -> Typeface.createFromAsset(assets, resources.getString(R.string.tfLoveLetters))
            2 -> Typeface.createFromAsset(assets, resources.getString(R.string.tfDigitaldreamSkew))
            3 -> Typeface.createFromAsset(assets, resources.getString(R.string.tfMonumentA))
            4 -> Typeface.createFromAsset(assets, resources.getString(R.string.tfLittleLordFontleroy))
            else -> Typeface.SANS_SERIF
        }
    }

    companion object Companion {
        @JvmField
        var instance: AppMusicClocks? = null

        @JvmField
        var tts: TextToSpeech? = null

        /** Returns the running application; fails if it has not been created yet. */
        @Synchronized
        fun getInstance(): AppMusicClocks = instance!!
    }
}
