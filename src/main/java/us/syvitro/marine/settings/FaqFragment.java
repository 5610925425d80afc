/*
 * Shows the FAQ in a full-screen WebView, which is created in onCreateView and loaded in
 * onViewCreated, choosing the light or dark bundled page from the current theme.
 */
package us.syvitro.marine.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.prefs.ThemeManager;

public final class FaqFragment extends Fragment {

    private WebView webView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        webView = new WebView(layoutInflater.getContext());
        // Sets the host's title to the FAQ string each time the view is built.
        getActivity().setTitle(R.string.faq);
        return webView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scrollbars overlay the content edge and stay visible instead of fading.
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        if (!ThemeManager.getTheme().isDark) {
            webView.loadUrl("file:///android_asset/Faq.html");
        } else {
            webView.loadUrl("file:///android_asset/Faq_dark.html");
        }
    }

}
