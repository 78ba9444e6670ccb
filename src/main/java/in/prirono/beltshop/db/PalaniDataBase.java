/*
 * Maps plain objects to SQLite tables by reflection: a class's simple name is the table name and
 * its public fields are the column names. Writes go through addObject, which turns each non-null
 * field into text, formatting Timestamps with a fixed pattern, and inserts one row. Reads go
 * through MyExtracter, which queries the columns listed by getcolumns and builds a new instance
 * per row. Subclasses supply onCreate and onUpgrade and must create tables whose columns match the
 * field names.
 */
package in.prirono.beltshop.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class PalaniDataBase extends SQLiteOpenHelper {

    /**
     * Used only by the one-argument constructor.
     */
    private static String DATABASE_NAME = "SampleOwner";

    public PalaniDataBase(Context context) throws PackageManager.NameNotFoundException {
        // The schema version is the app's versionCode, so installing a build with a higher
        // versionCode makes the helper call onUpgrade on next open.
        super(context, DATABASE_NAME, null, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
    }

    public PalaniDataBase(Context context, String dbname) throws PackageManager.NameNotFoundException {
        // Same versionCode rule as above, but for a database with the given name.
        this(context, dbname, null, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
    }

    public PalaniDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public abstract void onCreate(SQLiteDatabase sqLiteDatabase);

    @Override
    public abstract void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion);

    /**
     * A List argument inserts each element as its own row in one writable database; any other
     * object becomes one row.
     */
    public void addObject(Object o) {
        SQLiteDatabase db = getWritableDatabase();
        if (o instanceof List) {
            for (Object obj : (List<?>) o) {
                addObject(db, obj);
            }
            return;
        }
        addObject(db, o);
    }

    // Inserts the object's non-null public fields into the table named after its class
    @SuppressLint("SimpleDateFormat")
    private void addObject(SQLiteDatabase db, Object o) {
        ContentValues cv = new ContentValues();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // getFields returns only public fields, inherited ones included.
        for (Field f : o.getClass().getFields()) {
            String typename = f.getType().getName();
            try {
                // Null fields are left out of the values, so their columns take the table default.
                if (f.get(o) == null) {
                    continue;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            try {
                if (Timestamp.class.getName().equalsIgnoreCase(typename)) {
                    // The pattern drops fractional seconds and matches the text that
                    // Timestamp.valueOf parses back in map.
                    cv.put(f.getName(), sdf.format((Timestamp) f.get(o)));
                } else {
                    // Every other type is stored as its toString text; the column's SQLite
                    // affinity decides the stored type.
                    cv.put(f.getName(), f.get(o).toString());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
        // Each class's rows go to one table, so two classes with the same simple name in different
        // packages share it.
        db.insert(o.getClass().getSimpleName(), null, cv);
    }

    /**
     * Elements that are themselves Lists are passed to the single-object insert, not expanded.
     */
    public void addObject(Object[] objects) {
        SQLiteDatabase db = getWritableDatabase();
        for (Object o : objects) {
            addObject(db, o);
        }
    }

    public <T> List<T> getObject(Class<T> classtype) {
        return new MyExtracter<T>(classtype).map();
    }

    public <T> List<T> getObject(Class<T> classtype, String query, String[] args) {
        // query is a WHERE clause with ? placeholders bound in order from args, for example "name
        // = ?" with {"belt"}.
        return new MyExtracter<T>(classtype).map(classtype.getSimpleName(), query, args);
    }

    public <T> void deleteObject(Class<T> classtype) {
        SQLiteDatabase db = getWritableDatabase();
        // A null WHERE clause removes every row but keeps the table.
        db.delete(classtype.getSimpleName(), null, null);
    }

    /**
     * Names come in getFields order; the table needs a column for each public field or the query
     * fails.
     */
    public String[] getcolumns(Class<?> c) {
        Field[] fl = c.getFields();
        List<String> sl = new ArrayList<String>();
        for (Field f : fl) {
            sl.add(f.getName());
        }
        return sl.toArray(new String[sl.size()]);
    }

    /**
     * Inner class, so it opens databases through the enclosing helper.
     */
    protected class MyExtracter<T> {

        private Class<T> persistentClass;

        public MyExtracter(Class<T> classtype) {
            this.persistentClass = classtype;
        }

        public List<T> map() {
            return map(persistentClass.getSimpleName());
        }

        public List<T> map(String tablename) {
            return map(tablename, null, null);
        }

        public List<T> map(String tablename, String query, String[] args) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(tablename, getcolumns(persistentClass), query, args, null, null, null);
            List<T> sl = map(c);
            // The cursor is closed only after map has read all rows.
            c.close();
            return sl;
        }

        // Builds one instance per row, filling public fields from columns of the same name
        public List<T> map(Cursor c) {
            List<T> sl = new ArrayList<T>();
            try {
                Field[] fl = persistentClass.getFields();
                while (c.moveToNext()) {
                    // Needs an accessible no-argument constructor; any exception ends the loop and
                    // the rows built so far are returned.
                    T s = persistentClass.newInstance();
                    for (Field f : fl) {
                        String typename = f.getType().getName();

                        // Only boxed types match by name: a primitive int field has type name
                        // "int" and keeps its default value.
                        if (typename.equalsIgnoreCase(String.class.getName())) {
                            f.set(s, c.getString(c.getColumnIndex(f.getName())));
                        }
                        if (typename.equalsIgnoreCase(Double.class.getName())) {
                            // A NULL column reads as 0 here, so a Double field gets 0.0 rather
                            // than null; the same holds for the Float, Integer and Long branches.
                            f.set(s, c.getDouble(c.getColumnIndex(f.getName())));
                        }
                        if (typename.equalsIgnoreCase(Float.class.getName())) {
                            f.set(s, c.getFloat(c.getColumnIndex(f.getName())));
                        }
                        if (typename.equalsIgnoreCase(Integer.class.getName())) {
                            f.set(s, c.getInt(c.getColumnIndex(f.getName())));
                        }
                        if (typename.equalsIgnoreCase(Timestamp.class.getName())) {
                            // Expects the text written with the pattern used in addObject; an
                            // empty column stays null.
                            String text = c.getString(c.getColumnIndex(f.getName()));
                            f.set(s, text == null ? null : Timestamp.valueOf(text));
                        }
                        if (typename.equalsIgnoreCase(Long.class.getName())) {
                            f.set(s, c.getLong(c.getColumnIndex(f.getName())));
                        }
                    }
                    sl.add(s);
                }
                return sl;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sl;
        }
    }
}
