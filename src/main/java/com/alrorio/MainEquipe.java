/*
 * Hosts three team views in frame_equipe and switches between them from three tabs, starting on
 * the members view. Each tap builds a new fragment and hands it to showFragment, so returning to a
 * tab reloads it from scratch.
 */
package com.alrorio;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * The team leader's screen: members, team orders and team sales, one at a time in frame_equipe.
 */
public class MainEquipe extends AppCompatActivity {

    /**
     * replace removes whatever fragment frame_equipe held, so one view is shown there at a time.
     * Nothing is added to the back stack, so back leaves the screen instead of stepping through
     * earlier tabs.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_equipe, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_equipe);
        showFragment(new MainEquipeMembre());

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_membre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new MainEquipeMembre());
            }
        });
        findViewById(R.id.tv_commande).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new MainEquipeCommande());
            }
        });
        findViewById(R.id.tv_historique).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new MainEquipeHistorique());
            }
        });
    }
}
