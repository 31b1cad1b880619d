/*
 * A static initializer checks once whether java.sql.Date can be loaded and stores the answer in
 * SQL_TYPES_AVAILABLE. If it can, the public fields get DateType instances that turn a parsed
 * java.util.Date into a java.sql.Date or Timestamp through its millisecond value, along with the
 * three package adapter factories. If it cannot, every one of those fields is null, so callers
 * must check the flag before using them.
 */
package app.sqltypes;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Holds the date types and type adapter factories for {@code java.sql.Date}, {@code java.sql.Timestamp}, and
 * {@code java.sql.Time} support, when the {@code java.sql} types are available.
 */
public abstract class SqlTypeAdapters {
  public static final boolean SQL_TYPES_AVAILABLE;
  public static DefaultDateTypeAdapter.DateType sqlDateType;
  public static DefaultDateTypeAdapter.DateType sqlTimestampType;
  public static TypeAdapterFactory sqlDateFactory;
  public static TypeAdapterFactory sqlTimeFactory;
  public static TypeAdapterFactory sqlTimestampFactory;
  
  static {
    boolean sqlTypesSupported = false;

    try {
      // Only loading the class is tested; a ClassNotFoundException leaves the flag false.
      Class.forName("java.sql.Date");
      sqlTypesSupported = true;
    } catch (ClassNotFoundException ignored) {
      ;
    }

    SQL_TYPES_AVAILABLE = sqlTypesSupported;
    if(SQL_TYPES_AVAILABLE) {
      sqlDateType = new DefaultDateTypeAdapter.DateType(Date.class) {
        @Override
        protected java.sql.Date deserialize(java.util.Date utilDate) {
          // Same instant, converted through its millisecond value.
          return new java.sql.Date(utilDate.getTime());
        }
      };
      sqlTimestampType = new DefaultDateTypeAdapter.DateType(Timestamp.class) {
        @Override
        protected Timestamp deserialize(java.util.Date utilDate) {
          // Keeps the millisecond instant of the parsed value.
          return new Timestamp(utilDate.getTime());
        }
      };
      sqlDateFactory = SqlDateAdapter.TYPE_FACTORY;
      sqlTimeFactory = SqlTimeAdapter.TYPE_FACTORY;
      sqlTimestampFactory = SqlTimestampAdapter.TYPE_FACTORY;
    } else {
      sqlDateType = null;
      sqlTimestampType = null;
      sqlDateFactory = null;
      sqlTimeFactory = null;
      sqlTimestampFactory = null;
    }

  }
}
