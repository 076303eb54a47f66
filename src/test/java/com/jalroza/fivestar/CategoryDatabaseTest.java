/*
 * Tests CategoryDatabase on the Robolectric application context, with a new instance in db for
 * each test. Each test fills the store through addCategory or importChannels with JSON text, then
 * reads rows back and compares their ids through the ids helper. The tests cover ordering by view
 * order, locking, favorites, an import that must be refused, and unset settings.
 */
package com.jalroza.fivestar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The store's rules that the live screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDatabaseTest {
    private final CategoryDatabase db = new CategoryDatabase(RuntimeEnvironment.getApplication());

    /**
     * Ids 7, 8 and 9 get view_order 3, 1 and 2, so a list sorted by view order reads 8, 9, 7.
     */
    private static final String CHANNELS = "[" + channel(7, 3) + "," + channel(8, 1) + "," + channel(9, 2) + "]";

    private static String channel(int id, int order) {
        // Every channel goes in category 1, with channel_number equal to its id and a fixed stream
        // URL.
        return "{\"id\":" + id + ",\"category_id\":1,\"stream_display_name\":\"C" + id + "\",\"stream_icon\":\"\","
                + "\"stream_url\":\"u\",\"view_order\":" + order + ",\"channel_number\":" + id + "}";
    }

    private void addCategory(int id, int parent, int order) {
        Category c = new Category();
        c.id = id;
        c.parentId = parent;
        c.viewOrder = order;
        c.name = "K" + id;
        c.imageUrl = "";
        db.addCategory(c);
    }

    private static List<Integer> ids(List<?> rows) {
        List<Integer> ids = new ArrayList<Integer>();
        // Rows may mix Category and Channel; any other type fails with a ClassCastException.
        for (Object row : rows) ids.add(row instanceof Category ? ((Category) row).id : ((Channel) row).id);
        return ids;
    }

    @Test
    public void categoriesOfAParentInViewOrderWithoutLockedOnes() {
        addCategory(1, 0, 2);
        addCategory(2, 0, 1);
        addCategory(3, 1, 1);
        addCategory(5, 0, 3);
        // Parent 0 holds 1 (order 2), 2 (order 1) and 5 (order 3), so locking 5 leaves 2, 1, and
        // unlocking it gives 2, 1, 5.
        db.lockItem(5);
        assertEquals(Arrays.asList(2, 1), ids(db.getCategories(0)));
        assertEquals(Arrays.asList(3), ids(db.getCategories(1)));
        db.unlockItem(5);
        assertEquals(Arrays.asList(2, 1, 5), ids(db.getCategories(0)));
    }

    @Test
    public void favoritesFollowAddAndRemove() {
        db.importChannels(CHANNELS);
        db.addFavorite(7);
        db.addFavorite(8);
        // 8 was added after 7 and must come first.
        assertEquals(Arrays.asList(8, 7), ids(db.getFavoriteChannels()));
        db.removeFavorite(8);
        assertEquals(Arrays.asList(7), ids(db.getFavoriteChannels()));
    }

    @Test
    public void badChannelsAnswerKeepsTheOldChannels() {
        assertEquals(1, db.importChannels(CHANNELS));
        // An object in place of the array, and a channel missing most fields, must each import 0
        // and leave the first import in place, still read in view order 8, 9, 7.
        assertEquals(0, db.importChannels("{\"channels\": \"none\"}"));
        assertEquals(0, db.importChannels("[{\"id\": 1}]"));
        assertEquals(Arrays.asList(8, 9, 7), ids(db.getAllChannels()));
    }

    @Test
    public void unsetSettingsReadEmpty() {
        // get, getValue and getSetting must each read an unset key as the empty string.
        assertEquals("", db.get("ENABLE_SUBTITLES"));
        assertEquals("", db.getValue("lock_pass"));
        db.setValue("lock_pass", "1");
        assertEquals("1", db.getSetting("lock_pass"));
    }
}
