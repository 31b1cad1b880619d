/*
 * Checks the three Gson factories in SqlTypeAdapters. Each factory builds the adapter for its
 * java.sql type. Together they round-trip a row of values, write and read JSON null, and reject a
 * string they cannot parse.
 */
package app.sqltypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Locale;

import org.junit.Test;

public class SqlTypesTest {
    static class Row {
        Date date = Date.valueOf("2024-03-05");
        Time time = Time.valueOf("13:05:07");
        Timestamp stamp = Timestamp.valueOf("2024-03-05 13:05:07");
    }

    @Test
    public void roundTripsNullsAndRejectsMalformed() {
        // The asserted text uses the US format, so the default locale is fixed here; this changes
        // it for the rest of the JVM.
        Locale.setDefault(Locale.US);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(SqlTypeAdapters.sqlDateFactory)
                .registerTypeAdapterFactory(SqlTypeAdapters.sqlTimeFactory)
                .registerTypeAdapterFactory(SqlTypeAdapters.sqlTimestampFactory).create();
        assertTrue(gson.getAdapter(Date.class) instanceof SqlDateAdapter);
        assertTrue(gson.getAdapter(Time.class) instanceof SqlTimeAdapter);
        assertTrue(gson.getAdapter(Timestamp.class) instanceof SqlTimestampAdapter);
        Row row = new Row();
        String json = gson.toJson(row);
        // The date is written as Mar 5, 2024 and the time as 01:05:07 PM, so hour 13 appears in
        // twelve-hour form.
        assertTrue(json, json.contains("\"Mar 5, 2024\"") && json.contains("\"01:05:07 PM\""));
        Row back = gson.fromJson(json, Row.class);
        assertEquals(row.date, back.date);
        assertEquals(row.time, back.time);
        assertEquals(row.stamp, back.stamp);
        for (Class<?> type : new Class<?>[] {Date.class, Time.class, Timestamp.class}) {
            assertEquals("null", gson.toJson(null, type));
            assertNull(gson.fromJson("null", type));
            // A malformed value fails as JsonSyntaxException for each of the three types.
            assertThrows(JsonSyntaxException.class, () -> gson.fromJson("\"13 o'clock\"", type));
        }
    }
}
