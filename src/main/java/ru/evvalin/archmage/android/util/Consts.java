package ru.evvalin.archmage.android.util;

public final class Consts {

    /** Request code of the Google sign-in activity. */
    public static final Integer GOOGLE_SIGN_IN_RESULT = 9001;

    private Consts() {
    }
}
