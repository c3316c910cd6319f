// Stand-in for Firebase Firestore (an outside server): called members only.
package com.google.firebase.firestore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CollectionReference extends Query {
    CollectionReference(Callable<List<Map<String, Object>>> source) {
        super(source);
    }
}
