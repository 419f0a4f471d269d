package com.oblator.smartTws.ui;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's tab pages.
 */
public class HyBaseMainFragment extends Fragment {
}
