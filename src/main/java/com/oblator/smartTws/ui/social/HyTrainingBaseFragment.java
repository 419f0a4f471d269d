/*
 * A no-op update hook that FragmentSocial's adapter calls on pages it finds by type.
 */
package com.oblator.smartTws.ui.social;

import androidx.fragment.app.Fragment;

public class HyTrainingBaseFragment extends Fragment {

    public void update()
    {

    }
}
