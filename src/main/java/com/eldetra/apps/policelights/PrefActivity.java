/*
 * Settings screen that loads its entries from an XML resource, applies a screen orientation passed
 * in by the launching intent, and sends taps on the rate, share, more-apps and about entries to
 * AppActions. It also runs the EU consent flow. The consent entry is removed from its category at
 * start. Consent info is requested only when ConsentChecker reports that consent is required. The
 * consent and privacy dialogs are built here, and the chosen status is written to the default
 * SharedPreferences under "consentStatus".
 */
package com.eldetra.apps.policelights;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;

import java.net.MalformedURLException;
import java.net.URL;

public class PrefActivity extends PreferenceActivity
{
    String tag = PrefActivity.class.getSimpleName();
    /**
     * Holds the orientation extra, or -1 when the intent carries none.
     */
    int orientation = 0;
    private PreferenceScreen pantallapreferencias;
    private Preference consentPreference;
    AlertDialog consentDialog;
    AlertDialog privacyDialog;

    Intent launchIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Flags are set before the preference content is added, so the list is shown without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Cargara las preferencias. Ver preferencias.xml
        addPreferencesFromResource(R.xml.preferencias);

        //Recibe la orientacion requerida
        launchIntent = getIntent();
        // -1 is the "not supplied" sentinel because 0 is itself a valid orientation constant
        // (landscape); an extra of 0 is therefore applied, while a missing extra leaves the
        // orientation alone.
        orientation = launchIntent.getIntExtra("orientacion",-1);
        if(orientation!=-1)
        {
            setRequestedOrientation(orientation);
        }
        pantallapreferencias = getPreferenceScreen();

        // The reference must be taken before hideConsentPreference runs: once the entry is
        // removed, findPreference no longer finds it, and showConsentPreference needs this field
        // to put it back.
        consentPreference = findPreference("eu_consent");
        hideConsentPreference();
        boolean inEuConsentArea = ConsentChecker.isConsentRequired(getApplicationContext());

        //Si estamos en la area de consentimiento pedir información de areas de usuario :)
        if(inEuConsentArea)
        {
            // Passing false keeps any stored consent status; only a tap on the consent entry
            // requests with a reset.
            requestConsentInfo(false);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // Keys match the entries in preferencias.xml; any other key falls through to the super
        // call with no extra action.
        switch(preference.getKey())
        {
            case "calificar":
            {
                AppActions.rateApp(PrefActivity.this);
                break;
            }
            case "compartir":
            {
                AppActions.shareApp(PrefActivity.this);
                break;
            }
            case "masApps":
            {
                AppActions.showMoreApps(PrefActivity.this);
                break;
            }
            case "acerca":
            {
                AppActions.showAbout(PrefActivity.this);
                break;
            }
            case "eu_consent":
            {
                requestConsentInfo(true);
            }
        }

        // Runs for every tap, handled or not, so the default behaviour such as opening nested
        // screens still happens.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void requestConsentInfo(boolean resetConsentStatus)
    {
        ConsentInformation consentInformation = ConsentInformation.a(PrefActivity.this);
        // With true, h() is called on the shared instance before the request, and the same flag is
        // passed to the listener so it can tell a user-started request from the automatic one.
        if(resetConsentStatus)
            consentInformation.h();
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.a(publisherIds, new ConsentResultListener(PrefActivity.this, resetConsentStatus));
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; the user must use the yes or no
     * buttons, or Close when the flag is true.
     */
    public void showConsentDialog(boolean isVisibleFromPreferences)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(PrefActivity.this, R.style.EUConsentDialog);

        LayoutInflater inflater = getLayoutInflater();
        View rootview = inflater.inflate(R.layout.eu_consent, null);
        builder.setView(rootview);
        builder.setCancelable(false);
        if(isVisibleFromPreferences)
        {
            // A null listener still dismisses the dialog on tap, so opening from preferences adds
            // a plain way out without choosing.
            builder.setPositiveButton(R.string.dialog_close, null);
        }
        consentDialog = builder.create();
        consentDialog.show();

        // The buttons are looked up in the inflated root view, not the dialog, so the lookup works
        // whatever the dialog state.
        Button btn_Yes = rootview.findViewById(R.id.btn_eu_consent_yes);
        Button btn_No = rootview.findViewById(R.id.btn_eu_consent_no);

        btn_Yes.setOnClickListener(new ConsentYesListener(PrefActivity.this));
        btn_No.setOnClickListener(new ConsentNoListener(PrefActivity.this));

        TextView learnMoreLabel = rootview.findViewById(R.id.tv_eu_learn_more);
        learnMoreLabel.setOnClickListener(new LearnMoreListener(PrefActivity.this));
    }

    /**
     * Unlike the consent dialog, this one is cancelable. Its rows are made in code: a heading and
     * a link for the app policy, a heading for partners, then one link row for each ad provider,
     * and finally an OK label.
     */
    final void showPrivacyDialog()
    {
        AlertDialog.Builder builder
                = new AlertDialog.Builder(PrefActivity.this, R.style.EUConsentDialog);

        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.eu_privacy, null);
        builder.setView(rootView);
        builder.setCancelable(true);
        LinearLayout privacyFields = rootView.findViewById(R.id.ll_eu_privacy);

        LinearLayout.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are raw pixels, not dp, so the spacing looks smaller on denser screens.
        defaultLayoutParams.setMargins(40, 5, 40, 5);

        LinearLayout.LayoutParams extraLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Right margin 16 instead of 40, together with right gravity, places the OK label near the
        // right edge like a dialog button.
        extraLayoutParams.setMargins(40, 5, 16, 5);
        extraLayoutParams.gravity = Gravity.RIGHT;

        String appPrivacyUrl = null;

        try
        {
            appPrivacyUrl = new URL("http://www.privacy-host.example/politica_privacidad.html").toString();
        }
        catch(MalformedURLException mue)
        {
            mue.printStackTrace();
        }

        TextView appPolicyLabel = new TextView(PrefActivity.this);
        appPolicyLabel.setText(R.string.privacy_thisApp);
        // Views added without layout params get LinearLayout defaults, so only padding shapes
        // these heading rows.
        appPolicyLabel.setPadding(40, 40, 40, 1);
        appPolicyLabel.setTextColor(getResources().getColor(R.color.colorPrivacySubTitle));
        privacyFields.addView(appPolicyLabel);

        TextView appPolicyField = new TextView(PrefActivity.this);
        String appPrivacyHtmlPiece = "<a href=" + appPrivacyUrl + ">" +
                getResources().getString(R.string.app_name) + "</a>";
        // Html.fromHtml turns the anchor into a URLSpan, and LinkMovementMethod makes it respond
        // to taps and open the link.
        appPolicyField.setText(Html.fromHtml(appPrivacyHtmlPiece));
        appPolicyField.setLinkTextColor(getResources().getColor(R.color.colorLinkPrivacy));
        appPolicyField.setMovementMethod(LinkMovementMethod.getInstance());
        privacyFields.addView(appPolicyField, defaultLayoutParams);

        TextView partnersListLabel = new TextView(PrefActivity.this);
        partnersListLabel.setText(R.string.google_partners);
        partnersListLabel.setPadding(40, 20, 40, 1);
        partnersListLabel.setTextColor(getResources().getColor(R.color.colorPrivacySubTitle));
        privacyFields.addView(partnersListLabel);

        // Add privacy URLs for all ad providers to the privacy dialog.
        ConsentInformation consentInformation =
                ConsentInformation.a(PrefActivity.this);
        // Adds one clickable row for each provider held by the shared ConsentInformation instance;
        // an empty list leaves only the headings and the app link.
        for (AdProvider adProvider : consentInformation.a()) {
            String htmlPiece = "<a href=" + adProvider.c() + ">"
                    + adProvider.b() + "</a>";
            TextView privacyURLField = new TextView(PrefActivity.this);
            privacyURLField.setText(Html.fromHtml(htmlPiece));
            privacyURLField.setLinkTextColor(getResources().getColor(R.color.colorLinkPrivacy));
            privacyURLField.setMovementMethod(LinkMovementMethod.getInstance());
            privacyFields.addView(privacyURLField, defaultLayoutParams);
        }
        TextView cancelPrivacy = new TextView(PrefActivity.this);
        cancelPrivacy.setText("OK");
        cancelPrivacy.setGravity(Gravity.RIGHT);
        cancelPrivacy.setTextColor(getResources().getColor(R.color.colorAcent));
        privacyFields.addView(cancelPrivacy, extraLayoutParams);
        // OK is a TextView rather than a dialog button, so closing is left to OkDismissListener.
        cancelPrivacy.setOnClickListener(new OkDismissListener(PrefActivity.this));

        privacyDialog = builder.create();
        privacyDialog.show();
    }

    private void hideConsentPreference()
    {
        PreferenceGroup otrosCategory = (PreferenceGroup) findPreference(
                "categoria_otros"
        );
        // Removes the entry from the "categoria_otros" group, which must exist in the XML or the
        // cast result is null.
        otrosCategory.removePreference(consentPreference);
    }
    final void showConsentPreference()
    {
        PreferenceGroup otrosCategory = (PreferenceGroup) findPreference(
                "categoria_otros"
        );
        otrosCategory.addPreference(consentPreference);
    }

    /**
     * Any status other than exactly "PERSONALIZED" is stored as "NON_PERSONALIZED"; for example
     * "UNKNOWN" becomes "NON_PERSONALIZED". The argument must not be null, since equals is called
     * on it.
     */
    void saveConsentStatus(String consentStatus)
    {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = sharedPreference.edit();

        if(consentStatus.equals("PERSONALIZED"))
        {
            prefEditor.putString("consentStatus", "PERSONALIZED");
        }
        else
        {
            prefEditor.putString("consentStatus", "NON_PERSONALIZED");
        }

        // apply() writes to memory at once and to disk in the background, so the call does not
        // block the UI thread.
        prefEditor.apply();
    }
}
