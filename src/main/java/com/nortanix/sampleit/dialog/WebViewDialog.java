/*
 * newInstance puts the title resource and the URL into the arguments bundle, which the fragment
 * keeps across recreation. onCreateView reads both back, titles the dialog and returns a WebView
 * that loads the URL as the whole content.
 */
package com.nortanix.sampleit.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows a page, such as the privacy policy or the SPINit rules, under a title.
 */
public class WebViewDialog extends DialogFragment {

    public static WebViewDialog newInstance(int titleRes, String url) {
        WebViewDialog dialog = new WebViewDialog();
        Bundle args = new Bundle();
        args.putInt("TITLE", titleRes);
        args.putString("URL", url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is an int resource id, so setTitle(int) resolves the string.
        getDialog().setTitle(getArguments().getInt("TITLE"));
        WebView webView = new WebView(inflater.getContext());
        webView.loadUrl(getArguments().getString("URL"));
        return webView;
    }
}
