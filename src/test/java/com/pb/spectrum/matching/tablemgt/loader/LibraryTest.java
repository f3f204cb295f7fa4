/*
 * Tests the loader-side Library stored as cdq-test in a temporary folder. write puts a file in the
 * files directory and returns that directory, which the loader reads as a whole. open reopens the
 * library, so a test can check what survives close. The tests cover XML loading under
 * compatibility names, delimited loading that replaces the base, user edits in disk and memory
 * reader modes with commit and rollback, and merged browsing of entries and changes.
 */
package com.pb.spectrum.matching.tablemgt.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.matching.tablemgt.DictionaryChange;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMapImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the parent directory rather than the file, because the loader takes a directory.
     */
    private File write(String name, String... lines) throws IOException {
        File file = new File(folder.getRoot(), "files/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file.getParentFile();
    }

    private Library open() throws IOException {
        return new Library(folder.getRoot(), "cdq-test");
    }

    /**
     * Sorts in place and returns the same list.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    @Test
    public void loadLibraryReadsXmlUnderItsMappedNameOnce() throws Exception {
        // One entry is nested in entries and one sits directly under dictionary, and both are
        // loaded.
        File files = write("Street_Suffix_Abbreviations.xml",
                "<dictionary><entries><entry key='Avenue' value='AVE'/></entries><entry key='road' value='RD'/></dictionary>");
        Library library = open();
        new LibraryLoader().loadLibrary(library, files);
        // The file Street_Suffix_Abbreviations.xml is looked up under the name Street Suffix
        // Abbreviations.
        Dictionary dictionary = library.getDictionary("Street Suffix Abbreviations");
        assertEquals("AVE", dictionary.get("AVENUE"));
        assertEquals("RD", dictionary.get("Road"));

        write("Street_Suffix_Abbreviations.xml", "<dictionary><entry key='Avenue' value='AV'/></dictionary>");
        // Loading the changed file again leaves AVE in place, and the file name still reaches the
        // same dictionary.
        new LibraryLoader().loadLibrary(library, files);
        library.commit();
        assertEquals("AVE", library.getDictionary("Street_Suffix_Abbreviations.xml").get("avenue"));
        assertEquals("Nicknames", new DictionaryNameCompatibilityMapImpl().getName("NickNames.xml"));
        // Names the map does not know are returned unchanged.
        assertEquals("Other.xml", new DictionaryNameCompatibilityMapImpl().getName("Other.xml"));
        assertTrue(library.dictionaryNameRemove("Street_Suffix_Abbreviations.xml"));
        library.close();

        library = open();
        // After dictionaryNameRemove and a reopen, the dictionary no longer returns the old entry.
        assertNull(library.getDictionary("Street Suffix Abbreviations").get("avenue"));
        library.close();
    }

    @Test
    public void loadDelimitedLibraryReplacesTheBase() throws Exception {
        // Only the first ';' splits a line, so DR maps to "Doctor;of medicine". A line with no ';'
        // maps MS to itself.
        File files = write("Titles", "MR;Mister", "DR;Doctor;of medicine", "MS");
        write("titles-metadata.xml", "<metadata/>");
        Library library = open();
        new LibraryLoader().loadDelimitedLibrary(library, files);
        Dictionary titles = library.getDictionary("Titles");
        assertEquals("Doctor;of medicine", titles.get("dr"));
        assertEquals("MS", titles.get("MS"));
        // The metadata XML next to the delimited file does not become a dictionary.
        assertEquals(Arrays.asList("Titles"), library.getDictionaryNames());

        write("Titles", "DR;Drive");
        new LibraryLoader().loadDelimitedLibrary(library, files);
        titles = library.getDictionary("Titles");
        assertEquals("Drive", titles.get("DR"));
        // Loading again replaces the base, so MR is gone.
        assertNull(titles.get("MR"));
        library.close();
    }

    @Test
    public void userEditsOverBaseInMemoryAndDiskModes() throws Exception {
        // Disk is the default reader mode, and the dictionary Memory alone is switched to memory
        // mode.
        Files.write(new File(folder.getRoot(), "tablemanagement-cdq-test.properties").toPath(),
                Arrays.asList("reader.default=DISK", "reader.Memory=memory"));
        File files = write("Disk", "A;1", "B;2", "C;3");
        write("Memory", "A;1", "B;2", "C;3");
        Library library = open();
        new LibraryLoader().loadDelimitedLibrary(library, files);
        for (String name : Arrays.asList("Disk", "Memory")) {
            Dictionary dictionary = library.getDictionary(name);
            assertEquals("3", dictionary.get("c"));
            dictionary.put("a", "one");
            // remove returns the base value it hides.
            assertEquals("2", dictionary.remove("b"));
            dictionary.put("c", "3");
            dictionary.put("d", "4");
        }
        Dictionary disk = library.getDictionary("Disk");
        Dictionary memory = library.getDictionary("Memory");
        assertEquals("one", disk.get("A"));
        assertNull(disk.get("B"));
        // Before commit the memory-mode dictionary still shows the base value, while the disk-mode
        // one already shows the edit.
        assertEquals("1", memory.get("A"));
        library.commit();
        for (Dictionary dictionary : Arrays.asList(disk, memory)) {
            assertEquals("one", dictionary.get("a"));
            assertNull(dictionary.get("b"));
            assertEquals("3", dictionary.get("c"));
            assertEquals("4", dictionary.get("d"));
        }

        library.createDictionary("Own").put("x", "y");
        library.commit();
        disk.put("a", "uno");
        // The rollback discards the uncommitted uno, so the reopened library reads one.
        library.rollback();
        library.close();

        library = open();
        assertEquals("one", library.getDictionary("Disk").get("a"));
        assertEquals("y", library.getDictionary("Own").get("X"));
        // Shipped names are the loaded base dictionaries; Own is listed only as user-defined.
        assertEquals(Arrays.asList("Disk", "Memory"), sorted(library.getShippedDictionaryNames()));
        assertEquals(Arrays.asList("Own"), library.getUserDefinedDictionaryNames());
        assertTrue(library.dictionaryExists("Memory"));
        assertTrue(library.dictionaryNameRemove("Memory"));
        assertFalse(library.dictionaryExists("Memory"));
        assertEquals(Arrays.asList("Disk", "Own"), sorted(library.getDictionaryNames()));
        library.close();
    }

    @Test
    public void browseMergesAndBrowseChangesKeepsOriginals() throws Exception {
        File files = write("Codes", "A;1", "B;2", "C;3", "D;4");
        Library library = open();
        new LibraryLoader().loadDelimitedLibrary(library, files);
        Dictionary dictionary = library.getDictionary("Codes");
        dictionary.put("b", "two");
        dictionary.remove("c");
        dictionary.put("bb", "22");

        // The merged view shows the override of B, hides C and places the user key BB in key
        // order.
        assertEquals(Arrays.asList("A=1", "B=two", "BB=22", "D=4"), entries(dictionary.browse()));
        // Browsing from BA starts at the first key at or after it.
        assertEquals(Arrays.asList("BB=22", "D=4"), entries(dictionary.browse("BA")));

        List<String> changes = new ArrayList<String>();
        DictionaryChangeBrowser browser = dictionary.browseChanges();
        // nextEntry fills this one object in place on each step.
        DictionaryChange change = new DictionaryChange();
        while (browser.nextEntry(change)) {
            changes.add(change.key + "=" + change.value + " was " + change.originalValue);
        }
        // Each change carries its base value, which is null for the user-only BB.
        assertEquals(Arrays.asList("B=two was 2", "BB=22 was null", "C=null was 3"), changes);
        library.close();
    }

    /**
     * Reuses one DictionaryEntry that nextEntry overwrites on each call, copying its fields into a
     * string before the next step.
     */
    private static List<String> entries(DictionaryEntryBrowser browser) throws IOException {
        List<String> entries = new ArrayList<String>();
        DictionaryEntry entry = new DictionaryEntry();
        while (browser.nextEntry(entry)) {
            entries.add(entry.key + "=" + entry.value);
        }
        return entries;
    }
}
