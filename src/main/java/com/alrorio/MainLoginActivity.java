/*
 * Login screen host: shows PhoneLoginFragment in frame_main_menu and a back button that closes the
 * activity.
 */
package com.alrorio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public class MainLoginActivity extends FragmentActivity {

    /**
     * replace rather than add, so only one fragment occupies the container at a time.
     */
    protected void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_main_menu, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_login_activity);
        // Only on the first onCreate: on recreation the fragment manager restores the login
        // fragment with what was entered.
        if (savedInstanceState == null) {
            showFragment(new PhoneLoginFragment());
        }

        ImageView imageView = findViewById(R.id.iv_backButton);
        // The back icon is set to its white version in code, over whatever the layout gives it.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_white));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
