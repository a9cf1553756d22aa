/*
 * Fragment base holding rootView, the view a subclass inflates in onCreateView.
 */
package com.garverex.app.util.ui.base;

import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    protected View rootView;
}
