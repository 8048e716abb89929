package com.google.gson.b.a;

import com.google.gson.q;
import com.google.gson.stream.a;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Adapter that chooses its delegate by the runtime type of the written value
 * instead of the type known on creation.
 *
 * @param <T> source type
 */
final class m<T> extends q<T> {

    private final q<T> b;
    private final Type c;
    private final com.google.gson.f a_4;

    m(com.google.gson.f gson, q<T> delegate, Type type) {
        this.a_4 = gson;
        this.b = delegate;
        this.c = type;
    }

    @Override
    public final T a(a in) {
        // reading always uses the declared delegate
        return b.a(in);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void a(com.google.gson.stream.c out, T value) throws IOException {
        q<T> chosen = b;
        Type runtimeType = c;
        // Only a non-null value whose declared type is Object, a type variable or a plain class is
        // looked up by its runtime class. Parameterized, array and wildcard declarations keep the
        // declared delegate.
        if (value != null && (runtimeType == Object.class || runtimeType instanceof TypeVariable<?> || runtimeType instanceof Class<?>)) {
            runtimeType = value.getClass();
        }
        // This is a reference comparison. A value of exactly the declared class yields the same
        // Class object, so no lookup happens.
        if (runtimeType != c) {
            // resolve Adapter for the runtime type
            chosen = (q<T>) a_4.a(com.google.gson.c.a.a(runtimeType));
            // prefer the declared delegate over a reflective adapter for the runtime type
            if (chosen instanceof i.a && !(b instanceof i.a)) {
                chosen = b;
            }
        }
        chosen.a(out, value);
    }
}
