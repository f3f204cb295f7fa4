/*
 * Tests LibraryConfiguration over a base holding one dictionary, Suffixes, with the five entries
 * written in setUp. Edits made through DictionaryConfiguration become user rows over the base: put
 * overrides or adds a key, and remove hides a base key. Putting back the base value, or removing a
 * user-only key, leaves no user row. Keys match regardless of case and are listed upper case in
 * key order. Each test gets a fresh temporary folder and closes the configuration afterwards.
 */
package com.pb.spectrum.matching.tablemgt.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pb.spectrum.matching.library.LibraryTypes;
import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryChange;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.LibraryFixture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryConfigurationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LibraryConfiguration library;

    @Before
    public void setUp() throws Exception {
        // Uses the first known library type. The lower-case "avenue" line is later listed as
        // AVENUE, which shows that base keys are stored upper case.
        library = new LibraryFixture(folder.getRoot(), LibraryTypes.LIBRARY_TYPES[0].getLibraryType())
                .load("Suffixes", "avenue;AVE", "BOULEVARD;BLVD", "ROAD;RD", "STREET;ST", "TERRACE;TER")
                .configuration();
    }

    @After
    public void tearDown() throws Exception {
        library.close();
    }

    /**
     * Drains the iterator into key=value strings and closes it; a hidden key prints its value as
     * null, as in ROAD=null.
     */
    private static List<String> keys(CloseableIterator<? extends DictionaryEntry> entries) {
        List<String> keys = new ArrayList<String>();
        while (entries.hasNext()) {
            DictionaryEntry entry = entries.next();
            keys.add(entry.key + "=" + entry.value);
        }
        entries.close();
        return keys;
    }

    @Test
    public void namesOfBaseAndUserDictionaries() throws Exception {
        assertEquals(Arrays.asList("Suffixes"), library.getDictionaryNames());
        // With no user dictionaries the result is null rather than an empty list.
        assertNull(library.getUserDefinedDictionaryNames());
        assertTrue(library.baseDictionaryExists("Suffixes"));

        // Passing false makes an empty user dictionary with no base, which is why Empty returns
        // null for street further down.
        library.createDictionary("Mine", false);
        List<String> names = library.getDictionaryNames();
        Collections.sort(names);
        assertEquals(Arrays.asList("Mine", "Suffixes"), names);
        assertEquals(Arrays.asList("Mine"), library.getUserDefinedDictionaryNames());
        assertTrue(library.dictionaryExists("Mine"));
        assertTrue(library.userDictionaryExists("Mine"));
        assertFalse(library.baseDictionaryExists("Mine"));
        assertFalse(library.dictionaryExists("Other"));
    }

    @Test
    public void overrideHideAndRestore() throws Exception {
        DictionaryConfiguration dictionary = library.getDictionary("Suffixes");
        assertEquals("AVE", dictionary.get("Avenue"));

        // Override AVENUE, hide the base key ROAD and add the user-only key LANE; lookups then
        // ignore case.
        dictionary.put("avenue", "AV");
        dictionary.remove("road");
        dictionary.put("lane", "LN");
        assertEquals("AV", dictionary.get("AVENUE"));
        assertNull(dictionary.get("ROAD"));
        assertEquals("LN", library.getDictionary("Suffixes").get("Lane"));

        // Each step here cancels an earlier edit, so afterwards no user row is left and the base
        // reads as loaded.
        dictionary.put("ROAD", "RD");
        dictionary.put("avenue", "AVE");
        dictionary.remove("LANE");
        assertEquals("RD", dictionary.get("road"));
        assertEquals("AVE", dictionary.get("avenue"));
        assertNull(dictionary.get("lane"));
        assertEquals(Collections.emptyList(), keys(dictionary.listUserEntries()));
    }

    /**
     * Shared edit set: AVENUE becomes AV, ROAD is hidden, and LANE=LN is added.
     */
    private DictionaryConfiguration edited() throws Exception {
        DictionaryConfiguration dictionary = library.getDictionary("Suffixes");
        dictionary.put("avenue", "AV");
        dictionary.remove("road");
        dictionary.put("lane", "LN");
        return dictionary;
    }

    @Test
    public void createFromBaseTakesItsUserRows() throws Exception {
        edited();
        // The copy takes the source's user rows as well as its base, so it sees AV, no ROAD and
        // LN.
        DictionaryConfiguration copy = library.createDictionary("Copy", "Suffixes");
        assertEquals("ST", copy.get("street"));
        assertEquals("AV", copy.get("avenue"));
        assertNull(copy.get("road"));
        assertEquals("LN", copy.get("lane"));
        assertEquals("Suffixes", library.getBaseDictionaryName("Copy"));

        // A copy of a copy records the root base, Suffixes, not Copy.
        library.createDictionary("Copy of copy", "Copy");
        assertEquals("Suffixes", library.getBaseDictionaryName("Copy of copy"));
        assertEquals("AV", library.getDictionary("Copy of copy").get("Avenue"));
        List<String> userDefined = library.getUserDefinedDictionaryNames();
        Collections.sort(userDefined);
        assertEquals(Arrays.asList("Copy", "Copy of copy"), userDefined);

        assertNull(library.createDictionary("Empty", false).get("street"));
        try {
            // Passing true to the name-only overload is rejected with IllegalArgumentException.
            library.createDictionary("User", true);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void listEntriesMergesInKeyOrder() throws Exception {
        DictionaryConfiguration dictionary = edited();
        // The merged listing drops the hidden ROAD and places LANE in key order among the base
        // keys.
        assertEquals(Arrays.asList("AVENUE=AV", "BOULEVARD=BLVD", "LANE=LN", "STREET=ST", "TERRACE=TER"),
                keys(dictionary.listEntries()));
        // The first argument is a key prefix, and a count of 0 returns every match: "la" gives
        // only LANE, and "st" gives only STREET.
        assertEquals(Arrays.asList("LANE=LN"), keys(dictionary.listEntries("la", 0, 0)));
        assertEquals(Arrays.asList("AVENUE=AV"), keys(dictionary.listEntries("avenue", 0, 0)));
        assertEquals(Arrays.asList("STREET=ST"), keys(dictionary.listEntries("st", 0, 0)));
        // With a null prefix the second argument is a start key: from R on gives STREET and
        // TERRACE, even though BOULEVARD also contains an R.
        assertEquals(Arrays.asList("STREET=ST", "TERRACE=TER"), keys(dictionary.listEntries(null, "r", 0, 0)));
        // Offset 1 with count 2 skips AVENUE and returns BOULEVARD and LANE.
        assertEquals(Arrays.asList("BOULEVARD=BLVD", "LANE=LN"), keys(dictionary.listEntries(null, 1, 2)));
        // A negative offset counts from the end, so -2 returns the last two keys.
        assertEquals(Arrays.asList("STREET=ST", "TERRACE=TER"), keys(dictionary.listEntries(null, -2, 0)));

        List<DictionaryEntry> firstAndLast = dictionary.getFirstAndLastEntries(null);
        assertEquals("AVENUE", firstAndLast.get(0).key);
        assertEquals("TERRACE", firstAndLast.get(1).key);
        // Only BOULEVARD starts with b, so it is both the first and the last entry.
        firstAndLast = dictionary.getFirstAndLastEntries("b");
        assertEquals("BOULEVARD", firstAndLast.get(0).key);
        assertEquals("BOULEVARD", firstAndLast.get(1).key);

        assertEquals(Collections.emptyList(), keys(dictionary.listEntries("az", 0, 0)));
        // Removing a base key takes it out of the merged listing just as ROAD was.
        dictionary.remove("terrace");
        assertEquals(Arrays.asList("AVENUE=AV", "BOULEVARD=BLVD", "LANE=LN", "STREET=ST"),
                keys(dictionary.listEntries()));
    }

    @Test
    public void userEntriesAndChanges() throws Exception {
        DictionaryConfiguration dictionary = edited();
        // User entries include the hide row for ROAD with a null value, sorted by key.
        assertEquals(Arrays.asList("AVENUE=AV", "LANE=LN", "ROAD=null"), keys(dictionary.listUserEntries()));

        List<String> changes = new ArrayList<String>();
        CloseableIterator<DictionaryChange> iterator = dictionary.listChanges();
        while (iterator.hasNext()) {
            DictionaryChange change = iterator.next();
            changes.add(change.key + "=" + change.value + " was " + change.originalValue);
        }
        // Each change pairs a user row with its base value; LANE has no base entry, so its
        // original is null.
        assertEquals(Arrays.asList("AVENUE=AV was AVE", "LANE=LN was null", "ROAD=null was RD"), changes);
    }

    @Test
    public void removeDictionaryDropsUserRows() throws Exception {
        edited();
        Date before = library.getLastModified("Suffixes");
        // The sleep lets the clock advance, so the updated stamp is strictly later than before.
        Thread.sleep(5);
        library.updateLastModified("Suffixes");
        assertTrue(library.getLastModified("Suffixes").after(before));
        library.createDictionary("NickNames.xml", false);
        library.updateLastModified("NickNames.xml");
        // The dictionary created as NickNames.xml is listed under its compatibility name,
        // Nicknames.
        assertEquals(Arrays.asList("Nicknames"), library.getUserDefinedDictionaryNames());

        // This drops the user rows of Suffixes, so ROAD and AVENUE read their base values again
        // and LANE is gone.
        library.removeDictionary("Suffixes");
        assertFalse(library.userDictionaryExists("Suffixes"));
        DictionaryConfiguration dictionary = library.getDictionary("Suffixes");
        assertEquals("AVE", dictionary.get("avenue"));
        assertEquals("RD", dictionary.get("road"));
        assertNull(dictionary.get("lane"));
    }
}
