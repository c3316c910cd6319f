package ar.edu.ixterio.semmobile.service;

import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Hands out the Firestore database that holds each municipio's server addresses.
 */
public class FirebaseWrapper {

    public FirebaseFirestore getInstance(Context context) {
        return FirebaseFirestore.getInstance();
    }
}
