package com.alrorio;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import common.helper.Helpers;
import com.alrorio.util.AppUtils;
import com.alrorio.util.Session;

import java.util.ArrayList;

/**
 * Hosts the drawer and the bottom navigation; every screen they open as a fragment replaces the
 * content of frame_main_menu.
 */
public class MainMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private AlertDialog progressDialog;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    private BottomNavigationView bottomNavigation;
    private FirebaseUser user;
    public static MainMenu instance;
    private RelativeLayout notificationLayout;
    private ListenerRegistration notificationListener;

    /**
     * Team leader check: reads the one UserPhone document under the user's country whose uid
     * matches, and treats a non-null "code" field as team leader. The drawer calls it first with
     * Source.CACHE. Each call shows its own progress dialog through the shared field.
     */
    private void checkTeamLeader(Source source) {
        progressDialog = Helpers.uiHelper.progressDialog(this, "Veuillez patientez...");
        progressDialog.show();

        firestore.collection(Session.currentUser.getPays()).document("UserPhone")
                .collection("Collection")
                .whereEqualTo("uid", user.getUid())
                .limit(1)
                .get(source).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    // True here means the snapshot was served from the local cache rather than the
                    // server.
                    boolean fromCache = task.getResult().getMetadata().isFromCache();
                    DocumentSnapshot document = task.getResult().isEmpty() ? null : task.getResult().getDocuments().get(0);
                    String userFlag = document == null ? null : document.getString("code");

                    if (fromCache && source == Source.CACHE) {
                        // the result was read from the cache
                        // 1. If userFlag is null, we want to fetch the server to verify if the user is truly not a team leader
                        if (userFlag == null) {
                            // A cached document without a code may be stale, so check again with
                            // Source.DEFAULT, which asks the server when it can.
                            checkTeamLeader(Source.DEFAULT);
                        } else {
                            //the userFlag isn't null: the user is a team leader
                            startActivity(new Intent(getApplicationContext(), MainEquipe.class));
                        }
                    } else {
                        // This answer came from the server, or from the cache on the DEFAULT read,
                        // so it is final: with a code open the team screen, otherwise only show a
                        // toast.
                        if (userFlag != null) {
                            //the userFlag isn't null: the user is a team leader
                            startActivity(new Intent(getApplicationContext(), MainEquipe.class));
                        } else {
                            //this user is not a team leader
                            Toast.makeText(MainMenu.this, "Vous n'etes pas encore un chef d'équipe...", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Toast.makeText(MainMenu.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Shows the notification badge only while the single newest notification, by timestamp, is
     * unread. The listener is removed when this activity is destroyed.
     */
    private void checkNotifications() {
        try {
            notificationListener = firestore.collection(Session.currentUser.getPays()).document("Notification")
                    .collection(auth.getCurrentUser().getUid())
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(1)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException error) {

                            // An error delivers null snapshots, and an empty collection gives no
                            // notification; both hide the badge.
                            if (snapshots == null || snapshots.isEmpty()) {
                                notificationLayout.setVisibility(View.GONE);
                            } else {
                                // limit(1) means this runs at most once, so only the newest
                                // notification decides the badge.
                                for (DocumentSnapshot snapshot : snapshots) {
                                    if (snapshot.getBoolean("read")) {
                                        notificationLayout.setVisibility(View.GONE);
                                    } else {
                                        notificationLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception ex) {

        }
    }

    /**
     * Must run after setContentView so the views exist, and before checkNotifications, which needs
     * firestore and auth. The cart in Session is reset to empty each time this activity is
     * created.
     */
    private void initViews() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        notificationLayout = findViewById(R.id.rl_notification);
        Session.cart = new ArrayList<>();
        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        // Read once here; the drawer checks use this value, while the bottom navigation asks auth
        // again.
        user = auth.getCurrentUser();
        instance = this;
    }

    private void showHome() {
        final MainHome mainHome = new MainHome();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The "HOME" tag is what onBackPressed looks up to decide whether home is showing.
        transaction.replace(R.id.frame_main_menu, mainHome, "HOME");
        transaction.commit();
    }

    private void setupClickListeners() {

        findViewById(R.id.rl_icon_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MainNotification.class));
            }
        });

        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainProduitSearch.class));
            }
        });
    }


    /**
     * Always closes the drawer and returns true, so the item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.nav_home) {
            getSupportActionBar().setTitle("Accueil");
            MainHome mainHome = new MainHome();
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Added without the "HOME" tag, so back from this fragment shows home again instead of
            // asking to quit.
            transaction.replace(R.id.frame_main_menu, mainHome);
            transaction.commit();

        } else if (id == R.id.nav_historique) {
            Intent intent = new Intent(getApplicationContext(), MainHistorique.class);
            startActivity(intent);

        } else if (id == R.id.nav_team) {
            // The team check needs a signed-in user; anyone else is sent to login.
            if (user != null) {
                checkTeamLeader(Source.CACHE);

            } else {
                Intent intent = new Intent(getApplicationContext(), MainLoginActivity.class);
                startActivity(intent);
            }

        } else if (id == R.id.nav_sedeconnecter) {
            if (user != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Etes vous sur de vouloir vous deconnectez");
                builder.setNegativeButton("Non", null);
                builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Sign out, clear the stored user and the session user, then open the
                        // splash screen. finish() keeps back from returning to this menu.
                        auth.signOut();
                        getSharedPreferences("online_user", MODE_PRIVATE).edit().clear().apply();
                        Session.currentUser = null;
                        Helpers.uiHelper.openActivity(MainMenu.this, SplashScreen.class);
                        finish();
                    }
                });
                builder.show();

            } else {
                Toast.makeText(instance, "Vous n'etes pas connectez...", Toast.LENGTH_SHORT).show();
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onBackPressed() {

        // Back from any screen other than home returns to home first. Only from home is the user
        // asked whether to quit.
        MainHome fragment = (MainHome) getSupportFragmentManager().findFragmentByTag("HOME");
        if (fragment == null || !fragment.isVisible()) {
            //this fragment is not visible
            showHome();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Quitter l'application");
            builder.setMessage("Etes vous sure de vouloir fermer l'application ?");
            builder.setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("Non", null);
            builder.show();
        }
    }


    /**
     * Sets up the toolbar and the drawer toggle before loading the user and the views. The home
     * fragment is shown last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        getSupportActionBar().setTitle("Accueil");

        //load user data
        AppUtils.loadUser(this);

        initViews();

        // The notification path includes the user's uid, so it is only watched when someone is
        // signed in.
        if (user != null) {
            checkNotifications();
        }

        showHome();
        setupClickListeners();

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                Fragment fragment;

                if (item.getItemId() == R.id.menu_home) {
                    getSupportActionBar().setTitle("TopStore");
                    fragment = new MainHome();

                } else if (item.getItemId() == R.id.menu_produit) {
                    getSupportActionBar().setTitle("Categorie");
                    fragment = new MainCategorie();

                } else if (item.getItemId() == R.id.menu_commande) {
                    getSupportActionBar().setTitle("Commande");
                    fragment = new MainCommande();
                } else if (item.getItemId() == R.id.menu_commercial) {

                    // Without a signed-in user, open login and keep the current fragment.
                    if (auth.getCurrentUser() == null) {
                        startActivity(new Intent(getApplicationContext(), MainLoginActivity.class));
                        return true;
                    }
                    bottomNavigation.getMenu().getItem(3).setChecked(true);
                    getSupportActionBar().setTitle("Profil");
                    fragment = new ReferralCodeFragment();

                } else {
                    // Unknown items change nothing.
                    return true;
                }
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_main_menu, fragment);
                transaction.commit();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notificationListener != null) {
            notificationListener.remove();
        }
    }
}
