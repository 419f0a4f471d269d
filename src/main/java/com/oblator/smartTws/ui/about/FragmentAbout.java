package com.oblator.smartTws.ui.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.oblator.smartTws.R;
import com.oblator.smartTws.ui.me.ProfileActivity;
import com.oblator.smartTws.ui.me.SettingsActivity;
import com.oblator.smartTws.ui.user.LoginSelectActivity;
import com.oblator.smartTws.utils.HyUserUtil;

/**
 * Third tab of the main screen: the user's name, and the way into the profile, the sign-in choice
 * and the settings. Without a user, the profile row leads to the sign-in choice.
 */
public class FragmentAbout extends Fragment implements View.OnClickListener {
    private TextView tv_name;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        tv_name = view.findViewById(R.id.tv_name);
        view.findViewById(R.id.ll_user).setOnClickListener(this);
        view.findViewById(R.id.tv_profile).setOnClickListener(this);
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        view.findViewById(R.id.tv_settings).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // shows the name as a profile edit, a sign-in or a sign-out left it
        tv_name.setText(HyUserUtil.loginUser != null ? HyUserUtil.loginUser.getUserNikeName() : getString(R.string.sign_in));
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        if (v.getId() == R.id.tv_settings) {
            screen = SettingsActivity.class;
        } else if (v.getId() == R.id.tv_login || HyUserUtil.loginUser == null) {
            screen = LoginSelectActivity.class;
        } else {
            screen = ProfileActivity.class;
        }
        startActivity(new Intent(getActivity(), screen));
    }
}
