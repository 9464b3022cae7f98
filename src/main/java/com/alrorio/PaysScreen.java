package com.alrorio;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The country choice screen. The sign-in closes it through instance once a user is signed in;
 * nothing in the app opens it.
 */
public class PaysScreen extends AppCompatActivity {

    public static PaysScreen instance;
}
