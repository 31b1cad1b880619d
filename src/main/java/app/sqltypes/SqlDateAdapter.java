/*
 * Gson adapter that reads and writes java.sql.Date as text in the pattern "MMM d, yyyy", and
 * TYPE_FACTORY hands out a new adapter only when the requested raw type is exactly java.sql.Date.
 * One SimpleDateFormat per adapter serves both reading and writing, so each use locks on the
 * adapter. A JSON null reads as Java null, and a null Date writes a JSON null.
 */
package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlDateAdapter extends TypeAdapter {
    /**
     * Exact class match: any other type, including subclasses of java.sql.Date, gets null so Gson
     * moves on to its next factory.
     */
    static final TypeAdapterFactory TYPE_FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson gson, TypeToken typeToken) {
            return typeToken.getRawType() == Date.class ? new SqlDateAdapter() : null;
        }
    };
    /**
     * Built with the default locale, so month abbreviations are parsed and written in the device
     * language.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateAdapter() {
    }

    @Override
    public java.sql.Date read(JsonReader in) throws IOException {
        if (in.peek() != JsonToken.NULL) {
            String s = in.nextString();

            try {
                java.util.Date utilDate;
                // DateFormat is not thread-safe
                synchronized (this) {
                    utilDate = dateFormat.parse(s);
                }
                // Keeps only the millisecond instant of the parsed day, which falls at midnight in
                // the default time zone.
                return new java.sql.Date(utilDate.getTime());
            } catch (ParseException e) {
                // Reports the text that failed to parse and the JSON path of the value just read.
                throw new JsonSyntaxException("Failed parsing \'" + s + "\' as SQL Date; at path " + in.getPreviousPath(), e);
            }
        } else {
            in.nextNull();
            return null;
        }
    }

    public void writeDate(JsonWriter out, java.sql.Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String dateString;
            synchronized (this) {
                dateString = this.dateFormat.format(value);
            }
            out.value(dateString);
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // The cast throws ClassCastException if the value is neither null nor a java.sql.Date.
        writeDate(out, (Date) value);
    }
}
