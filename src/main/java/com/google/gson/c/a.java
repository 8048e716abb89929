package com.google.gson.c;

import com.google.gson.b.a_2;
import com.google.gson.b.b_2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Represents a generic type {@code T}. Clients create a subclass of this
 * class, which enables retrieval of the type information even at runtime.
 */
@SuppressWarnings("unchecked")
public class a<T> {

    public final Class<? super T> a;
    public final Type b;
    final int c;

    /**
     * This only works from a subclass that fixes the type argument, such as an anonymous subclass
     * of a<List<String>>. A raw subclass has a Class as its superclass and throws.
     */
    protected a() {
        Type typeParameterSearch = getClass().getGenericSuperclass();
        if (typeParameterSearch instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        b = b_2.a(((ParameterizedType) typeParameterSearch).getActualTypeArguments()[0]);
        a = (Class<? super T>) b_2.b(b);
        // The hash is computed once. Both fields are final, so it stays valid for the object's
        // whole life.
        c = b.hashCode();
    }

    /**
     * Unsafe. Constructs a type literal manually.
     */
    @SuppressWarnings("unchecked")
    private a(Type t) {
        b = b_2.a(a_2.a(t));
        a = (Class<? super T>) b_2.b(b);
        c = b.hashCode();
    }

    @Override
    public final int hashCode() {
        return c;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality depends only on the stored type, so a subclass instance equals one built from
        // the same Type.
        return o instanceof a<?> && b_2.a(b, ((a<?>) o).b);
    }

    @Override
    public final String toString() {
        return b_2.c(b);
    }

    public static a<?> a(Type type) {
        return new a(type);
    }

    public static <T> a<T> a(Class<T> type) {
        return new a<>(type);
    }
}
