/*
 * Wraps Gson's usual adapter for every type. After a value is read, an object that implements
 * PostProcessable has postProcess called; writing passes straight through.
 */
package com.digits.sdk.android.internal;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

// Allows Gson to call postProcessing method after deserializing of JsonObject.
public class PostProcessingTypeAdapterFactory implements TypeAdapterFactory {
    public interface PostProcessable {
        void postProcess();
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrapper gets the next adapter instead of
        // itself and avoids endless recursion.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T obj = delegate.read(in);
                // A null result or an object of any other type is returned as read.
                if (obj instanceof PostProcessable) {
                    ((PostProcessable) obj).postProcess();
                }
                return obj;
            }
        };
    }
}
