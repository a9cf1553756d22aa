/*
 * Shows one side-menu page: a title text and a WebView loading the content address. The caller
 * must set title and content before the view is created, since onCreateView reads them only then.
 */
package com.garverex.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garverex.app.R;
import com.garverex.app.util.ui.base.BaseFragment;

/**
 * A text page of the side menu: its title, and the page at the content address.
 */
public class TextFragment extends BaseFragment {
    public String title;
    public String content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here; the fragment manager puts it in the container.
        rootView = inflater.inflate(R.layout.fragment_text, container, false);
        ((TextView) rootView.findViewById(R.id.title)).setText(title);
        ((WebView) rootView.findViewById(R.id.web)).loadUrl(content);
        return rootView;
    }
}
