// Stand-in for Firebase Firestore (an outside server): the collections are read from the data
// file firestore.json on the class path (stubs/google/resources), where ${sem.port} stands for the
// system property sem.port (the SEM server stand-in's port, 8089 unless set).
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(() -> documents(path));
    }

    private static List<Map<String, Object>> documents(String path) throws Exception {
        try (Reader in = new InputStreamReader(FirebaseFirestore.class.getResourceAsStream("/firestore.json"), StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                text.append(buffer, 0, n);
            String json = text.toString().replace("${sem.port}", System.getProperty("sem.port", "8089"));
            Map<String, List<Map<String, Object>>> collections = new Gson().fromJson(json,
                    new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
            return collections.getOrDefault(path, List.of());
        }
    }
}
