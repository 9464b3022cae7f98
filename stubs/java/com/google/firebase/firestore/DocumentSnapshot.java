// Stand-in for Cloud Firestore (not served here): a document's fields at the time of a read.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    /** Null when the document does not exist; never changed once stored, and handed out as copies. */
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) FirebaseFirestore.copy(data, null);
    }

    boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    public Object get(String field) {
        return data == null ? null : FirebaseFirestore.copy(data.get(field), null);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    /**
     * Maps the fields onto a new bean: for each field, the public setter named "set" plus the field
     * name with its first letter upper-cased, else a public field of that name. Unknown fields are
     * skipped; a field whose value does not fit the property's type throws.
     */
    public <T> T toObject(Class<T> type) {
        if (data == null) {
            return null;
        }
        try {
            T bean = type.getConstructor().newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                assign(bean, entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new RuntimeException("Could not map document " + getId() + " to " + type.getName(), e);
        }
    }

    private static void assign(Object bean, String name, Object value) throws ReflectiveOperationException {
        if (name.isEmpty()) {
            return;
        }
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                Class<?> type = method.getParameterTypes()[0];
                if (value != null || !type.isPrimitive()) {
                    method.invoke(bean, convert(value, type));
                }
                return;
            }
        }
        // else the bean's own field of that name, as Firestore sets a property that has a getter
        try {
            Field field = bean.getClass().getDeclaredField(name);
            if (!Modifier.isStatic(field.getModifiers()) && (value != null || !field.getType().isPrimitive())) {
                field.setAccessible(true);
                field.set(bean, convert(value, field.getType()));
            }
        } catch (NoSuchFieldException unknown) {
            // fields the bean has no property for are ignored
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return value;
    }
}
