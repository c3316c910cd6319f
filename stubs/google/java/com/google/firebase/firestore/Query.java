// Stand-in for Firebase Firestore (an outside server): equality filters over the stand-in's
// documents, answered at once.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

public class Query {
    private final Callable<List<Map<String, Object>>> source;

    Query(Callable<List<Map<String, Object>>> source) {
        this.source = source;
    }

    /**
     * Top-level keys only; Firestore reads a dotted field name as a path into nested maps.
     */
    public Query whereEqualTo(String field, Object value) {
        return new Query(() -> source.call().stream()
                .filter(document -> Objects.equals(document.get(field), value))
                .collect(Collectors.toList()));
    }

    public Task<QuerySnapshot> get() {
        try {
            return Tasks.forResult(new QuerySnapshot(source.call()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
