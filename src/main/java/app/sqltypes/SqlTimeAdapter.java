package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.m_2;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Same scheme as the date adapter, but with the 12-hour "hh:mm:ss a" pattern. The am/pm marker is
 * what tells 01:00 from 13:00.
 */
final class SqlTimeAdapter extends TypeAdapter {
    static final TypeAdapterFactory TYPE_FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson gson, d7.a_2 typeToken) {
            return typeToken.c() == Time.class ? new SqlTimeAdapter() : null;
        }
    };
    /**
     * Read and write share this formatter, and all access to it is under the lock on this.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeAdapter() {
    }

    @Override
    public java.sql.Time read(e7.a_2 in) throws IOException {
        if (in.z0() != e7.b_2.NULL) {
            String timeStr = in.x0();

            try {
                // DateFormat is not thread-safe
                synchronized (this) {
                    // The pattern has no date fields, so the parsed value falls on 1 January 1970
                    // in the formatter's time zone.
                    java.util.Date utilDate = timeFormat.parse(timeStr);
                    return new java.sql.Time(utilDate.getTime());
                }
            } catch (ParseException e) {
                throw new m_2("Failed parsing \'" + timeStr + "\' as SQL Time; at path " + in.l(), e);
            }
        } else {
            in.v0();
            return null;
        }
    }

    public void writeTime(e7.c_2 out, java.sql.Time value) throws IOException {
        if (value == null) {
            // A null value is written as JSON null, so it reads back as null.
            out.q();
        } else {
            String timeString;
            synchronized (this) {
                timeString = timeFormat.format(value);
            }
            out.C0(timeString);
        }
    }

    @Override
    public void write(e7.c_2 out, Object value) throws IOException {
        // A value that is not a java.sql.Time fails here with ClassCastException.
        writeTime(out, (Time) value);
    }
}
