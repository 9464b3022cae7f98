package com.alrorio;

/**
 * The registration form: the phone sign-in screen, whose form registers by default.
 */
public class InscriptionScreen extends MainLoginActivity {
}
