// Stand-in for Firebase Firestore (an outside server): called members only.
package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<Map<String, Object>> data) {
        documents = data.stream().map(QueryDocumentSnapshot::new).collect(Collectors.toList());
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
