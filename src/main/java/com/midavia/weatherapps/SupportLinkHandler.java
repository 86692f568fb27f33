/*
 * Handles taps on links in the support page text. Any URL containing "mailto:" is replaced by an
 * email to the help address, whose subject carries the app name, user id, a DEV marker in dev mode
 * and a version string; the tapped link's own address is not used. Any other URL opens with
 * ACTION_VIEW. If no app can handle the intent, the tap does nothing.
 */
package com.midavia.weatherapps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.midavia.weatherapps.backend.wallpaperdb.WallpaperDB;
import com.midavia.weatherapps.utils.Utilities;

import java.util.Locale;

class SupportLinkHandler extends SupportPageFragment.UrlClickMethod {

    final SupportPageFragment fragment;
    SupportLinkHandler(SupportPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLinkClicked(String url) {

        Intent intent;
        if (url.contains("mailto:")){

            Utilities.prepareSupportRequest( fragment.getActivity());
            String prefix = (WallpaperDB.isDevMode(fragment.requireContext()) ? "DEV" : "");
            // With app name "Weather", user id 42 and dev mode on, the subject reads "Weather
            // Help! - 42 (DEV6.0.3)"; with dev mode off it ends "(6.0.3)".
            String emailUri = String.format(Locale.US,"mailto:%s?subject=%s Help! - %s (%s%s)", "help@mail.example",
                    fragment.getActivity().getString(R.string.app_name),  Utilities.getUserId(fragment.getActivity()),
                    prefix,  "6.0.3");

            // Create the Intent
            intent = new Intent(Intent.ACTION_SENDTO);

            // Set the data for the intent as the URI
            intent.setData(Uri.parse(emailUri));
            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        } else {

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Likewise a relative link, or one whose scheme no app handles, does nothing.
            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }

    }
}
