/*
 * Gson adapter for java.sql.Time using the 12-hour pattern "hh:mm:ss a" with an AM/PM marker.
 * TYPE_FACTORY creates an adapter only for exactly java.sql.Time. Each adapter has its own
 * SimpleDateFormat and synchronizes on itself for both parsing and formatting. A JSON null reads
 * as Java null, and a null Time writes a JSON null.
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
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlTimeAdapter extends TypeAdapter {
    static final TypeAdapterFactory TYPE_FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson gson, TypeToken typeToken) {
            return typeToken.getRawType() == Time.class ? new SqlTimeAdapter() : null;
        }
    };
    /**
     * hh runs from 01 to 12, so "12:30:00 AM" parses to half past midnight and noon is written as
     * 12 with the PM marker; the marker text follows the default locale.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeAdapter() {
    }

    @Override
    public java.sql.Time read(JsonReader in) throws IOException {
        if (in.peek() != JsonToken.NULL) {
            String timeStr = in.nextString();

            try {
                // DateFormat is not thread-safe
                synchronized (this) {
                    java.util.Date utilDate = timeFormat.parse(timeStr);
                    // The parsed instant holds the time of day, with the date fields left at the
                    // formatter's defaults.
                    return new java.sql.Time(utilDate.getTime());
                }
            } catch (ParseException e) {
                // Reports the text that failed to parse and the JSON path of the value just read.
                throw new JsonSyntaxException("Failed parsing \'" + timeStr + "\' as SQL Time; at path " + in.getPreviousPath(), e);
            }
        } else {
            in.nextNull();
            return null;
        }
    }

    public void writeTime(JsonWriter out, java.sql.Time value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String timeString;
            synchronized (this) {
                timeString = timeFormat.format(value);
            }
            out.value(timeString);
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // The cast throws ClassCastException if the value is neither null nor a java.sql.Time.
        writeTime(out, (Time) value);
    }
}
