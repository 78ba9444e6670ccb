/*
 * Tests PalaniDataBase through the Db subclass, whose onCreate makes one table for each mapped
 * class, with columns named after that class's public fields. Each test opens a Db through db()
 * and then checks one area: database name and version, saving single objects, lists and arrays,
 * reading back each field type, selections, deletion by class, column listing, and MyExtracter
 * mapping either a raw cursor or a named table.
 */
package in.prirono.beltshop.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PalaniDataBaseTest {

    public static class Item {
        public String name;
        public Integer qty;
        public Long code;
        public Float weight;
        public Double price;
        public Timestamp at;
        public int rank;
    }

    public static class Tag {
        public String label;
        public String note;
    }

    public static class NoDefault {
        public String name;

        public NoDefault(String name) {
            this.name = name;
        }
    }

    static class Db extends PalaniDataBase {
        /**
         * Holds the oldVersion from the last onUpgrade call, and stays 0 if no upgrade has
         * happened.
         */
        int upgradedFrom;

        Db(Context context) throws PackageManager.NameNotFoundException {
            super(context);
        }

        Db(Context context, String name) throws PackageManager.NameNotFoundException {
            super(context, name);
        }

        Db(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Item (name TEXT, qty INTEGER, code INTEGER, weight REAL, price REAL, at TEXT, rank INTEGER)");
            // The 'none' default is what addsObjectsListsAndArrays expects when a Tag is saved
            // with a null note.
            db.execSQL("CREATE TABLE Tag (label TEXT, note TEXT DEFAULT 'none')");
            // Has the same columns as Tag, but no class is named TagArchive, so archivedTags has
            // to map it by table name.
            db.execSQL("CREATE TABLE TagArchive (label TEXT, note TEXT)");
            // Lets NoDefault rows be stored even though the class cannot be rebuilt when read.
            db.execSQL("CREATE TABLE NoDefault (name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradedFrom = oldVersion;
        }

        List<Tag> tagsLabelled(String label) {
            // Maps a cursor from raw SQL, with the label bound to the ? placeholder.
            return new MyExtracter<>(Tag.class).map(getReadableDatabase().rawQuery("SELECT label, note FROM Tag WHERE label = ?", new String[]{label}));
        }

        List<Tag> archivedTags() {
            return new MyExtracter<>(Tag.class).map("TagArchive");
        }
    }

    private static Db db() throws Exception {
        return new Db(RuntimeEnvironment.getApplication());
    }

    private static Item item(String name) {
        Item item = new Item();
        item.name = name;
        // Gives every test item the same non-null timestamp, with no fractional seconds.
        item.at = Timestamp.valueOf("2024-05-06 07:08:09");
        return item;
    }

    private static Tag tag(String label) {
        Tag tag = new Tag();
        tag.label = label;
        return tag;
    }

    @Test
    public void opensWithNameAndVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The one-argument constructor is expected to use the name SampleOwner at version 1.
        Db owner = db();
        assertEquals("SampleOwner", owner.getDatabaseName());
        assertEquals(1, owner.getReadableDatabase().getVersion());
        Db shop = new Db(app, "shop");
        assertEquals("shop", shop.getDatabaseName());
        assertEquals(1, shop.getWritableDatabase().getVersion());
        shop.close();
        Db upgraded = new Db(app, "shop", 3);
        assertEquals(3, upgraded.getWritableDatabase().getVersion());
        assertEquals(1, upgraded.upgradedFrom);
    }

    @Test
    public void addsObjectsListsAndArrays() throws Exception {
        Db db = db();
        db.addObject(item("a"));
        db.addObject(Arrays.asList(item("b"), tag("t")));
        db.addObject(new Object[]{item("c"), item("d")});
        // Items a, b, c and d were saved in that order, so index 3 is d; the Tag in the mixed list
        // goes to the Tag table instead.
        assertEquals("d", db.getObject(Item.class).get(3).name);
        List<Tag> tags = db.getObject(Tag.class);
        assertEquals(1, tags.size());
        assertEquals("t", tags.get(0).label);
        // a null field is left out of the row, so the column takes its default
        assertEquals("none", tags.get(0).note);
    }

    @Test
    public void loadsEveryFieldType() throws Exception {
        Db db = db();
        Item item = item("a");
        item.qty = 2;
        // 3000000000 is larger than Integer.MAX_VALUE (2147483647), so this checks that the value
        // is read back as a long and not truncated.
        item.code = 3000000000L;
        item.weight = 1.5f;
        item.price = 2.25;
        item.at = Timestamp.valueOf("2024-05-06 07:08:09.123");
        item.rank = 5;
        db.addObject(item);
        Item loaded = db.getObject(Item.class).get(0);
        assertEquals("a", loaded.name);
        assertEquals(Integer.valueOf(2), loaded.qty);
        assertEquals(Long.valueOf(3000000000L), loaded.code);
        assertEquals(Float.valueOf(1.5f), loaded.weight);
        assertEquals(Double.valueOf(2.25), loaded.price);
        // The expected value has no .123, so the milliseconds are not expected to survive the
        // round trip.
        assertEquals(Timestamp.valueOf("2024-05-06 07:08:09"), loaded.at);
        // primitive fields are not filled
        assertEquals(0, loaded.rank);
        // a timestamp saved null loads as null, and the row is kept
        Item undated = item("b");
        undated.at = null;
        db.addObject(undated);
        assertNull(db.getObject(Item.class).get(1).at);
        // a class without a no-argument constructor maps to an empty list
        db.addObject(new NoDefault("x"));
        assertTrue(db.getObject(NoDefault.class).isEmpty());
    }

    @Test
    public void loadsSelection() throws Exception {
        Db db = db();
        db.addObject(Arrays.asList(item("a"), item("b"), item("c")));
        // Of the names a, b and c, only b matches.
        List<Item> selected = db.getObject(Item.class, "name = ?", new String[]{"b"});
        assertEquals(1, selected.size());
        assertEquals("b", selected.get(0).name);
    }

    @Test
    public void deletesOnlyThatClass() throws Exception {
        Db db = db();
        db.addObject(Arrays.asList(item("a"), item("b"), tag("t")));
        // Only the two Item rows are expected to go; the Tag row stays.
        db.deleteObject(Item.class);
        assertTrue(db.getObject(Item.class).isEmpty());
        assertEquals(1, db.getObject(Tag.class).size());
    }

    @Test
    public void listsPublicFieldsAsColumns() throws Exception {
        String[] columns = db().getcolumns(Tag.class);
        // Sorted so the assertion does not depend on the order in which the field names come back.
        Arrays.sort(columns);
        assertArrayEquals(new String[]{"label", "note"}, columns);
    }

    @Test
    public void extracterMapsCursorAndOtherTable() throws Exception {
        Db db = db();
        db.addObject(new Object[]{tag("a"), tag("b")});
        // Written with raw SQL, because no class maps to TagArchive and addObject cannot reach it.
        db.getWritableDatabase().execSQL("INSERT INTO TagArchive (label, note) VALUES (?, ?)", new Object[]{"old", "kept"});
        assertEquals("b", db.tagsLabelled("b").get(0).label);
        assertEquals("kept", db.archivedTags().get(0).note);
    }
}
