/*
 * Tests BTreeTableManagementDataFactory in a temporary folder. setUp writes five keys to table
 * Codes, each mapped to its lower-case form. The tests cover reads after writes, a stored null
 * versus a removed key, prefix-bounded iteration in both directions, the table of contents and how
 * removeData affects it, and refreshable data that reloads only when its provider reports a later
 * date or refresh is called.
 */
package com.pb.spectrum.matching.tablemgt.impl.btree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.RefreshDataProvider;
import com.pb.spectrum.matching.tablemgt.RefreshableReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableOfContents;
import com.pb.spectrum.matching.tablemgt.TableOfContentsEntry;
import com.pb.spectrum.matching.tablemgt.TableOfContentsEntryKey;
import com.pb.spectrum.matching.tablemgt.WritableTableManagementData;
import com.pb.spectrum.matching.tablemgt.impl.CloseableBidirectionalIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BTreeTableManagementDataFactoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BTreeTableManagementDataFactory factory;

    @Before
    public void setUp() throws Exception {
        factory = new BTreeTableManagementDataFactory("test", folder.getRoot(), "data");
        WritableTableManagementData data = factory.getWritableData("Codes");
        for (String key : Arrays.asList("AA", "AB", "AC", "BA", "BB")) {
            data.put(key, key.toLowerCase());
        }
    }

    @After
    public void tearDown() throws Exception {
        factory.close();
    }

    @Test
    public void writesAreReadBack() throws Exception {
        WritableTableManagementData data = factory.getWritableData("Codes");
        // put returns the previous value. Storing null keeps BA present with a null value, while
        // remove makes BB absent.
        assertEquals("ba", data.put("BA", null));
        data.remove("BB");
        assertEquals("ab", factory.getReadableData("Codes").get("AB"));
        assertTrue(data.containsKey("BA"));
        assertNull(data.get("BA"));
        assertFalse(data.containsKey("BB"));
        // A table that was never written reads as empty instead of failing.
        assertFalse(factory.getReadableData("Other").containsKey("AB"));
        // The previous value here is the null stored above, so put returns null.
        assertNull(data.put("BA", "ba"));
    }

    @Test
    public void iteratesFilteredRangeBothWays() throws Exception {
        // The first argument is a prefix and the second a start key, so iteration begins at AB.
        // Going back can still reach AA, which lies inside the prefix but before the start key.
        CloseableBidirectionalIterator<DictionaryEntry> entries = factory.getReadableData("Codes").iterate("A", "AB");
        assertEquals("AB", entries.next().key);
        assertEquals("AC", entries.next().key);
        assertFalse(entries.hasNext());
        // After the last entry the first previous returns AC again, because the cursor sits
        // between entries.
        assertEquals("AC", entries.previous().key);
        assertEquals("AB", entries.previous().key);
        assertEquals("AA", entries.previous().key);
        assertFalse(entries.hasPrevious());

        // A null start key puts the cursor after the last B key, so only backward steps return
        // entries.
        entries = factory.getReadableData("Codes").iterate("B", null);
        assertFalse(entries.hasNext());
        assertEquals("BB", entries.previous().key);
        assertEquals("BA", entries.previous().key);
        assertFalse(entries.hasPrevious());
        // A start key that sorts before the prefix range begins at the first match.
        assertEquals(Arrays.asList("BA", "BB"), keys(factory.getReadableData("Codes").iterate("B", "A")));
        assertEquals(Arrays.asList("AA", "AB", "AC", "BA", "BB"), keys(factory.getReadableData("Codes").iterate()));
    }

    /**
     * Collects keys only; unlike the configuration test's helper, this one does not close the
     * iterator.
     */
    private static List<String> keys(Iterator<DictionaryEntry> entries) {
        List<String> keys = new ArrayList<String>();
        while (entries.hasNext()) {
            keys.add(entries.next().key);
        }
        return keys;
    }

    @Test
    public void tableOfContentsAndRemoveData() throws Exception {
        TableOfContents toc = factory.getTableOfContents();
        toc.addEntry(new TableOfContentsEntry(new TableOfContentsEntryKey("test", "Codes")));
        assertTrue(toc.entryExists("Codes"));
        assertEquals(Arrays.asList("Codes"), new ArrayList<String>(toc.getEntryNames()));
        // The entry's last-modified date equals the one reported by the table's data.
        assertEquals(toc.getLastModified("Codes"), factory.getReadableData("Codes").getLastModified());

        // removeData clears both the rows and the table's contents entry.
        factory.removeData("Codes");
        assertFalse(toc.entryExists("Codes"));
        assertNull(toc.getEntry("Codes"));
        assertFalse(factory.getReadableData("Codes").iterate().hasNext());
    }

    @Test
    public void refreshableDataReloadsFromANewerSource() throws Exception {
        List<DictionaryEntry> source = new ArrayList<DictionaryEntry>(Arrays.asList(new DictionaryEntry("K", "v1")));
        // A one-element array lets the test change the date that the anonymous provider returns.
        Date[] modified = { new Date(1000) };
        RefreshDataProvider provider = new RefreshDataProvider() {
            public Iterator<DictionaryEntry> iterator() {
                return source.iterator();
            }

            public Date getLastModified() {
                return modified[0];
            }
        };
        assertEquals("v1", factory.getRefreshableData("Live", provider).get("K"));

        source.set(0, new DictionaryEntry("K", null));
        // The source now holds a null value, but the date has not changed, so the cached v1 is
        // still returned.
        assertEquals("v1", factory.getRefreshableData("Live", provider).get("K"));
        // The later date makes the next getRefreshableData reload, so K is present with a null
        // value.
        modified[0] = new Date(2000);
        RefreshableReadableTableManagementData data = factory.getRefreshableData("Live", provider);
        assertTrue(data.containsKey("K"));
        assertNull(data.get("K"));

        source.set(0, new DictionaryEntry("L", "v2"));
        // refresh reloads even with an unchanged date and replaces the contents, so K is gone and
        // L is present.
        data.refresh();
        assertEquals("v2", data.get("L"));
        assertFalse(data.containsKey("K"));
    }
}
