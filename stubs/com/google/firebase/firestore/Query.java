// Stand-in for Cloud Firestore's Query (firebase-firestore, not served here). Each where* call
// gives a new query with one more filter; get evaluates them all against the documents in
// FirebaseFirestore's store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public class Query {

    final FirebaseFirestore firestore;
    final String collection;
    private final Predicate<Map<String, Object>> filter;

    Query(FirebaseFirestore firestore, String collection, Predicate<Map<String, Object>> filter) {
        this.firestore = firestore;
        this.collection = collection;
        this.filter = filter;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(data -> data.containsKey(field) && same(data.get(field), value));
    }

    public Query whereArrayContains(String field, Object value) {
        return where(data -> data.get(field) instanceof List
                && ((List<?>) data.get(field)).stream().anyMatch(element -> same(element, value)));
    }

    public Query whereIn(String field, List<? extends Object> values) {
        return where(data -> data.containsKey(field) && values.stream().anyMatch(value -> same(data.get(field), value)));
    }

    public Task<QuerySnapshot> get(Source source) {
        return Tasks.forResult(firestore.query(collection, filter, source));
    }

    private Query where(Predicate<Map<String, Object>> condition) {
        return new Query(firestore, collection, filter.and(condition));
    }

    /** Firestore compares numbers by value, whatever their Java type. */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }
}
