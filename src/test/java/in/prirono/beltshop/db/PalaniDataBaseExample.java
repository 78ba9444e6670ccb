/*
 * Runs a small belt-shop scenario against the Robolectric application context and prints each step
 * to standard output. ShopDataBase creates a Belt table whose columns match the public fields of
 * Belt. The single test saves one belt and then a list of two, prints every belt and then those
 * matching a size selection, deletes all belts, and prints how many remain.
 */
package in.prirono.beltshop.db;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;
import java.util.Arrays;

/** Plays the app: saves, lists, selects and deletes belts. Run: mvn -q test -Dtest=PalaniDataBaseExample */
@RunWith(RobolectricTestRunner.class)
public class PalaniDataBaseExample {

    public static class Belt {
        public String name;
        public Integer size;
        public Double price;
        public Timestamp added;

        /**
         * Public no-argument constructor; the test in PalaniDataBaseTest expects getObject to
         * return an empty list for a class without one.
         */
        public Belt() {
        }

        /**
         * Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss and throws IllegalArgumentException
         * on any other text.
         */
        Belt(String name, Integer size, Double price, String added) {
            this.name = name;
            this.size = size;
            this.price = price;
            this.added = Timestamp.valueOf(added);
        }
    }

    static class ShopDataBase extends PalaniDataBase {
        ShopDataBase(Context context) throws PackageManager.NameNotFoundException {
            super(context);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Belt (name TEXT, size INTEGER, price REAL, added TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static void print(String title, Iterable<Belt> belts) {
        System.out.println(title);
        for (Belt b : belts) {
            System.out.println("  " + b.name + " size=" + b.size + " price=" + b.price + " added=" + b.added);
        }
    }

    @Test
    public void run() throws Exception {
        ShopDataBase db = new ShopDataBase(RuntimeEnvironment.getApplication());
        db.addObject(new Belt("leather", 32, 19.5, "2026-12-01 10:00:00"));
        db.addObject(Arrays.asList(new Belt("canvas", 34, 9.75, "2026-12-02 11:30:00"),
                new Belt("suede", 36, 24.0, "2026-12-03 09:15:00")));
        print("All belts:", db.getObject(Belt.class));
        // The ? is bound to "33" and SQLite compares it with the INTEGER column, so of sizes 32,
        // 34 and 36 only canvas and suede are printed.
        print("Belts over size 33:", db.getObject(Belt.class, "size > ?", new String[]{"33"}));
        db.deleteObject(Belt.class);
        // deleteObject removed every Belt row, so this prints 0.
        System.out.println("Left after deleteObject: " + db.getObject(Belt.class).size());
        db.close();
    }
}
