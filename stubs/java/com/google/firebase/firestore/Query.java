// Stand-in for Cloud Firestore (not served here): filters, order, cursors and limit over one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Evaluates each query in memory over the documents firestore.documents gives for the path, so no
 * index is ever needed and no builder call is ever rejected, unlike Firestore, which checks
 * queries and may require composite indexes.
 */
public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Predicate<DocumentSnapshot>> filters = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> directions = new ArrayList<>();
    private Object[] start;
    private boolean startInclusive;
    private Object[] end;
    private boolean endInclusive;
    private long limit = -1;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.filters.addAll(filters);
        query.orderFields.addAll(orderFields);
        query.directions.addAll(directions);
        query.start = start;
        query.startInclusive = startInclusive;
        query.end = end;
        query.endInclusive = endInclusive;
        query.limit = limit;
        return query;
    }

    /** Keeps the documents that have the field with a value passing the test. */
    private Query where(String field, Predicate<Object> test) {
        Query query = copy();
        query.filters.add(document -> document.contains(field) && test.test(document.data.get(field)));
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, stored -> compareValues(stored, value) == 0);
    }

    /**
     * Firestore rejects an empty list of values for an in filter; this stub accepts any list, and
     * an empty one simply matches nothing.
     */
    public Query whereIn(String field, List<? extends Object> values) {
        return where(field, stored -> containsValue(values, stored));
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, stored -> stored instanceof List && containsValue((List<?>) stored, value));
    }

    /**
     * As with whereIn, an empty list is not rejected here, though Firestore rejects it.
     */
    public Query whereArrayContainsAny(String field, List<? extends Object> values) {
        return where(field, stored -> {
            if (stored instanceof List) {
                for (Object value : values) {
                    if (containsValue((List<?>) stored, value)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.directions.add(direction);
        return query;
    }

    /** The values match the orderBy fields in order. */
    public Query startAt(Object... fieldValues) {
        return withStart(fieldValues.clone(), true);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        return withStart(cursor(snapshot), false);
    }

    public Query endAt(Object... fieldValues) {
        return withEnd(fieldValues.clone(), true);
    }

    public Query endBefore(DocumentSnapshot snapshot) {
        return withEnd(cursor(snapshot), false);
    }

    /**
     * Firestore rejects a limit that is not positive; here a negative limit (the default -1) means
     * no limit and 0 gives an empty result.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    private Query withStart(Object[] values, boolean inclusive) {
        Query query = copy();
        query.start = values;
        query.startInclusive = inclusive;
        return query;
    }

    private Query withEnd(Object[] values, boolean inclusive) {
        Query query = copy();
        query.end = values;
        query.endInclusive = inclusive;
        return query;
    }

    /** The snapshot's values of the orderBy fields, then its id. */
    private Object[] cursor(DocumentSnapshot snapshot) {
        Object[] values = new Object[orderFields.size() + 1];
        for (int i = 0; i < orderFields.size(); i++) {
            values[i] = snapshot.get(orderFields.get(i));
        }
        values[orderFields.size()] = snapshot.getId();
        return values;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** Every source reads the same store; only a CACHE read is marked as from the cache. */
    public Task<QuerySnapshot> get(Source source) {
        return firestore.later(snapshot(Collections.emptyList(), source == Source.CACHE), null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    /**
     * The metadataChanges argument is ignored, so no event ever comes from a metadata-only change,
     * unlike Firestore with INCLUDE.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        Watch watch = new Watch(listener);
        firestore.watch(watch);
        return watch;
    }

    /** Hears the first result, then each result that differs from the one before, until removed. */
    private final class Watch implements Runnable, ListenerRegistration {

        private final EventListener<QuerySnapshot> listener;
        private List<QueryDocumentSnapshot> last;
        private volatile boolean removed;

        Watch(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            QuerySnapshot snapshot = snapshot(last == null ? Collections.emptyList() : last, false);
            if (last != null && snapshot.getDocumentChanges().isEmpty()) {
                return;
            }
            last = snapshot.documents;
            firestore.post(() -> {
                if (!removed) {
                    listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            firestore.unwatch(this);
        }
    }

    private QuerySnapshot snapshot(List<QueryDocumentSnapshot> before, boolean fromCache) {
        List<QueryDocumentSnapshot> after = new ArrayList<>();
        for (QueryDocumentSnapshot document : firestore.documents(path)) {
            if (matches(document)) {
                after.add(document);
            }
        }
        after.sort(this::compare);
        if (limit >= 0 && after.size() > limit) {
            after = new ArrayList<>(after.subList(0, (int) limit));
        }
        return new QuerySnapshot(after, changes(before, after), fromCache);
    }

    /**
     * The changes that turn one result into the next: removals first, then additions and
     * modifications in the new order, each index counted with the earlier changes applied.
     */
    private List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        Map<String, QueryDocumentSnapshot> beforeById = new HashMap<>();
        Map<String, QueryDocumentSnapshot> afterById = new HashMap<>();
        for (QueryDocumentSnapshot document : before) {
            beforeById.put(document.getId(), document);
        }
        for (QueryDocumentSnapshot document : after) {
            afterById.put(document.getId(), document);
        }
        List<QueryDocumentSnapshot> current = new ArrayList<>(before);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : before) {
            if (!afterById.containsKey(document.getId())) {
                int index = current.indexOf(document);
                current.remove(index);
                changes.add(new DocumentChange(document, DocumentChange.Type.REMOVED, index, -1));
            }
        }
        for (QueryDocumentSnapshot document : after) {
            QueryDocumentSnapshot old = beforeById.get(document.getId());
            if (old != null && old.data.equals(document.data)) {
                continue;
            }
            int oldIndex = old == null ? -1 : current.indexOf(old);
            if (old != null) {
                current.remove(oldIndex);
            }
            int newIndex = 0;
            while (newIndex < current.size() && compare(current.get(newIndex), document) < 0) {
                newIndex++;
            }
            current.add(newIndex, document);
            DocumentChange.Type type = old == null ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED;
            changes.add(new DocumentChange(document, type, oldIndex, newIndex));
        }
        return changes;
    }

    private boolean matches(DocumentSnapshot document) {
        for (Predicate<DocumentSnapshot> filter : filters) {
            if (!filter.test(document)) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (!document.contains(field)) {
                return false;
            }
        }
        if (start != null) {
            int c = compareToCursor(document, start);
            if (c < 0 || c == 0 && !startInclusive) {
                return false;
            }
        }
        if (end != null) {
            int c = compareToCursor(document, end);
            if (c > 0 || c == 0 && !endInclusive) {
                return false;
            }
        }
        return true;
    }

    /** Orders by the orderBy fields, then by id in the direction of the last of them. */
    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        for (int i = 0; i < orderFields.size(); i++) {
            int c = compareValues(a.data.get(orderFields.get(i)), b.data.get(orderFields.get(i)));
            if (c != 0) {
                return directed(c, i);
            }
        }
        return directed(a.getId().compareTo(b.getId()), orderFields.size());
    }

    /** Compares a document with cursor values taken in orderBy order, a value past them being an id. */
    private int compareToCursor(DocumentSnapshot document, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            int c = i < orderFields.size()
                    ? compareValues(document.data.get(orderFields.get(i)), values[i])
                    : document.getId().compareTo(String.valueOf(values[i]));
            if (c != 0) {
                return directed(c, i);
            }
        }
        return 0;
    }

    /** Reverses a comparison on a descending field; positions past the fields take the last direction. */
    private int directed(int comparison, int position) {
        int i = Math.min(position, directions.size() - 1);
        return i >= 0 && directions.get(i) == Direction.DESCENDING ? -comparison : comparison;
    }

    private static boolean containsValue(List<?> values, Object value) {
        for (Object item : values) {
            if (compareValues(item, value) == 0) {
                return true;
            }
        }
        return false;
    }

    /** Firestore's order: null, booleans, numbers, dates, strings, then other values. */
    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null) {
            return c;
        } else if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        } else if (a instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (isWhole(x) && isWhole(y)) {
                return Long.compare(x.longValue(), y.longValue());
            }
            return Double.compare(x.doubleValue(), y.doubleValue());
        } else if (a instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        } else if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                c = compareValues(x.get(i), y.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(x.size(), y.size());
        }
        return a.equals(b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof Date) {
            return 3;
        } else if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    private static boolean isWhole(Number number) {
        return number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
    }
}
