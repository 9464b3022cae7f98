package com.alrorio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The former login screen. The sign-in closes it through instance once a user is signed in;
 * nothing in the app opens it.
 */
public class LoginScreen extends AppCompatActivity {

    public static LoginScreen instance;
}
