/*
 * Gson adapter for java.sql.Timestamp that hands the work to whatever adapter the Gson instance
 * uses for java.util.Date, so a Timestamp is written and read in the same form as a plain Date.
 * The factory asks Gson for that delegate only when the requested type is exactly Timestamp and
 * returns null for every other type.
 */
package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

class SqlTimestampAdapter extends TypeAdapter {
    static final TypeAdapterFactory TYPE_FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson gson, TypeToken typeToken) {
            if(typeToken.getRawType() == Timestamp.class) {
                // Taken from the requesting Gson instance, so any Date format configured on that
                // instance applies to timestamps as well.
                TypeAdapter dateAdapter = gson.getAdapter(Date.class);
                return new SqlTimestampAdapter(dateAdapter);
            } else {
                return null;
            }
        }
    };
    private final TypeAdapter dateAdapter;

    private SqlTimestampAdapter(TypeAdapter dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public Timestamp read(JsonReader in) throws IOException {
        Date utilDate = (Date)this.dateAdapter.read(in);
        // Rebuilds a Timestamp from the delegate's millisecond value; a null from the delegate
        // stays null.
        return utilDate != null?new Timestamp(utilDate.getTime()):null;
    }

    public void writeTimestamp(JsonWriter out, Timestamp value) throws IOException {
        // Timestamp is a subclass of java.util.Date, so the value is passed to the Date adapter as
        // it is.
        this.dateAdapter.write(out, value);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeTimestamp(out, (Timestamp) value);
    }
}
