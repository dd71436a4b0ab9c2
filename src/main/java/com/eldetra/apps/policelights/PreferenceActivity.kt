/*
 * Hosts the settings screen: it attaches or recovers the preference fragment, locks the screen
 * orientation from a stored value, and sets up the toolbar, window insets and system bar look. The
 * consent and ads flow starts at the public requestConsent, which refreshes consent info. On
 * success, requestConsentUpdate shows the consent form if one is required, and
 * onConsentUpdateSuccess then loads an interstitial and may add an EU consent preference to the
 * fragment. The ads SDK is started at most once per instance, and the loaded interstitial waits in
 * interstitialAd until a back press shows it. consentInformation is lateinit and is set only in
 * requestConsent, so the consent callbacks depend on that call having run first.
 */
package com.eldetra.apps.policelights

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class PreferenceActivity : AppCompatActivity() {

    /**
     * Assigned in registerBackCallback; handleBackPress disables it so that the re-dispatched back
     * press falls through to the default handling.
     */
    private lateinit var callback: OnBackPressedCallback
    /**
     * Tag for the warnings logged by the consent callbacks in the companion object.
     */
    private var logTag = "PreferenceActivity() -> consentInformation"
    /**
     * Holds the latest loaded interstitial; it is set to null when loading fails or once the ad
     * has shown, so the same ad object is not shown twice.
     */
    private var interstitialAd: InterstitialAd? = null
    private lateinit var consentInformation: ConsentInformation
    /**
     * Taken from the cached consent status in requestConsent before the update request is sent;
     * onConsentUpdateSuccess uses it to decide whether to add the EU consent preference.
     */
    private var consentRequired = false
    private lateinit var lp: WindowManager.LayoutParams
    /**
     * Created in onCreate or recovered from the fragment manager after recreation;
     * onConsentUpdateSuccess dereferences it with !!.
     */
    private var preferenceFragment: PreferenceActivityFragment? = null

    fun getInterstitialAd(): InterstitialAd? = interstitialAd

    fun setInterstitialAd(ad: InterstitialAd?) {
        interstitialAd = ad
    }

    /**
     * Sends the toolbar Up arrow through the back dispatcher, so it takes the same path as a back
     * press, including the interstitial shown in handleBackPress.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView
        super.onCreate(savedInstanceState)
        val defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Stored value: 0 portrait, 1 landscape, anything else locks to the current orientation and stores it
        when (defaultSharedPrefs.getInt("orientationScreen", 2)) {
            0 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            1 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> {
                // Example: with no stored value the default 2 lands here; a device held in
                // portrait stores 0, so the next launch takes the first branch and no longer
                // checks the configuration.
                val defaultSharedPrefsEditor = defaultSharedPrefs.edit()
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    defaultSharedPrefsEditor.putInt("orientationScreen", 0)
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    defaultSharedPrefsEditor.putInt("orientationScreen", 1)
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                defaultSharedPrefsEditor.apply()
            }
        }
        // Only on API 35 exactly is the navigation bar color set here; below 35, enableEdgeToEdge
        // is called further down instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.navigationBarColor = getColor(R.color.navigation_bar)
        }
        setContentView(R.layout.activity_preference)
        // While this screen is in front, the hardware volume keys adjust the music stream.
        volumeControlStream = AudioManager.STREAM_MUSIC
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of adding a second one.
        if (savedInstanceState == null) {
            preferenceFragment = PreferenceActivityFragment()
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.settings_container,
                    preferenceFragment!!
                )
                .commit()
        } else {
            // The cast throws if the container holds no fragment or a fragment of another type.
            preferenceFragment = supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceActivityFragment
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = resources.getString(R.string.title_activity_preference)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        registerBackCallback()
        // The override affects only this window, and only when "maxBrightnessStart" is true (the
        // default is false).
        if (defaultSharedPrefs.getBoolean("maxBrightnessStart", false)) setMaxBrightness()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) enableEdgeToEdge()
        applyWindowInsets()
        configureSystemBars()
    }

    /**
     * getAndSet returns the previous value, so only the first caller of initializeMobileAds
     * passes, even if requestConsent runs several times.
     */
    private val adsInitStarted = AtomicBoolean(false)

    private fun initializeMobileAds() {
        if (adsInitStarted.getAndSet(true)) {
            return
        }

        // Initialize the ads SDK in the background, then load the ad on the UI thread unless the
        // activity has been destroyed by then
        lifecycleScope.launch(Dispatchers.IO) {
            MobileAds.initialize(this@PreferenceActivity) {}
            // lifecycleScope cancels this coroutine when the activity is destroyed;
            // loadInterstitial runs on the main thread after initialize returns.
            withContext(Dispatchers.Main) { loadInterstitial() }
        }
    }

    private fun applyWindowInsets() {
        // Pads the root view by the system bar and keyboard insets combined, so its content stays
        // clear of both; returning the insets unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, windowInsets ->
            val insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime()
            )
            view.updatePadding(insets.left, insets.top, insets.right, insets.bottom)
            return@setOnApplyWindowInsetsListener windowInsets
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29, this stops the system drawing a contrast scrim behind the navigation
            // bar.
            window.isNavigationBarContrastEnforced = false
        }
    }

    private fun configureSystemBars() {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // false on both bars means light icons, drawn for dark bar backgrounds.
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = false
    }

    private fun registerBackCallback() {
        // The lambda reads callback only when back is pressed, which is after this assignment has
        // completed.
        callback =
            onBackPressedDispatcher.addCallback(this) { handleBackPress(this@PreferenceActivity, callback) }
    }

    private fun setMaxBrightness() {
        // The attributes are changed and then assigned back, because the brightness change takes
        // effect only when the window attributes are set again.
        lp = window.attributes
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        window.attributes = lp
    }

    private fun showInterstitial() {
        // With no ad loaded this only logs; handleBackPress continues with the back navigation
        // either way.
        interstitialAd?.show(this) ?: run { Log.d(
            "MyInterstitial",
            "The interstitial ad wasn't ready yet."
        )
        }
    }

    fun requestConsentForm() {
        // Any error from the privacy options form is passed to an empty handler and dropped.
        UserMessagingPlatform.showPrivacyOptionsForm(this) { ignoreFormError(it) }
    }

    private fun loadInterstitial() {
        // On success the ad is stored through setInterstitialAd; on failure the field is set to
        // null, so an old ad is not kept.
        InterstitialAd.load(
            this,
            "ca-app-pub-0000000000000000/0000000000",
            buildAdRequest(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.i("MyInterstitial", adError.message)
                    setInterstitialAd(null)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    setInterstitialAd(interstitialAd)
                    Log.i("MyInterstitial", "onAdLoaded")

                    // The !! relies on setInterstitialAd having stored this ad just above.
                    getInterstitialAd()!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            super.onAdDismissedFullScreenContent()
                            Log.d("MyInterstitial", "The ad was dismissed.")
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when fullscreen content failed to show.
                            Log.d("MyInterstitial", "The ad failed to show.")
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            setInterstitialAd(null)
                            Log.d("MyInterstitial", "The ad was shown.")
                        }
                    }
                }
            })

    }

    private fun buildAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * canRequestAds is checked right away against the stored consent, so ads can start while the
     * update request is still pending; the success path may also load an ad later.
     */
    fun requestConsent() {
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentRequired = consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
        val params = ConsentRequestParameters.Builder().build()
        consentInformation.requestConsentInfoUpdate(
            this, params, {
                requestConsentUpdate(this)
            }
        ) { formError ->
            onConsentUpdateFailure(this, formError)
        }
        if (consentInformation.canRequestAds()) initializeMobileAds()
    }

    companion object {
        /**
         * Disabling the callback before re-dispatching makes the dispatcher skip it and run the
         * default back action; without that step, onBackPressed would call this method again.
         */
        private fun handleBackPress(activity: PreferenceActivity, backCallback: OnBackPressedCallback) {
            activity.showInterstitial()
            backCallback.isEnabled = false
            activity.onBackPressedDispatcher.onBackPressed()
        }

        private fun ignoreFormError(formError: FormError?) {
        }

        private fun requestConsentUpdate(activity: PreferenceActivity) {
            // The listener is the only way the success path continues to onConsentUpdateSuccess.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                { formError -> onConsentUpdateSuccess(activity, formError) })
        }

        private fun onConsentUpdateSuccess(activity: PreferenceActivity, formError: FormError?) {
            formError?.let { e ->
                Log.w(activity.logTag, "${e.errorCode}: ${e.message}")
            }
            val consentInformation = activity.consentInformation
            // An ad is loaded only when the consent info allows ad requests.
            if (consentInformation.canRequestAds()) activity.loadInterstitial()
            // The !! relies on preferenceFragment having been set in onCreate.
            if (activity.consentRequired) activity.preferenceFragment!!.addEuConsentPreference()
        }

        private fun onConsentUpdateFailure(activity: PreferenceActivity, formError: FormError) {
            // On this path the failure is only logged; no ad is loaded and the fragment is left
            // unchanged.
            Log.w(activity.logTag, "${formError.errorCode}: ${formError.message}")
        }
    }
}
