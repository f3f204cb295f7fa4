/*
 * Tests LibraryRuntimeFactoryImpl against a library built by LibraryFixture: base dictionaries
 * Suffixes and NickNames.xml, plus user rows that override AVENUE, hide ROAD and add the user
 * dictionary Mine. setUp writes those rows through a LibraryConfiguration. It then wires the
 * factory to the base files through LocalBaseDataProviderFactory and to the same managers through
 * EntityManagerUserDataProviderFactory. The tests check that user values win over base ones and
 * that a runtime keeps its values until refreshed. They also cover names, existence and removal,
 * and the runtime class chosen by the creation flags.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMapImpl;
import com.pb.spectrum.matching.tablemgt.LibraryFixture;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.config.DictionaryConfiguration;
import com.pb.spectrum.matching.tablemgt.config.LibraryConfiguration;
import com.pb.spectrum.matching.tablemgt.runtime.DictionaryRuntime;
import com.pb.spectrum.matching.tablemgt.runtime.LibraryRuntime;
import com.pb.spectrum.matching.tablemgt.runtime.impl.base.BaseRuntimeDataFactory;
import com.pb.spectrum.matching.tablemgt.runtime.impl.base.LocalBaseDataProviderFactory;
import com.pb.spectrum.matching.tablemgt.runtime.impl.user.EntityManagerUserDataProviderFactory;
import com.pb.spectrum.matching.tablemgt.runtime.impl.user.MockUserDataProviderFactory;
import com.pb.spectrum.matching.tablemgt.runtime.impl.user.UserRuntimeDataFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryRuntimeFactoryImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LibraryFixture fixture;
    private LibraryRuntimeFactoryImpl factory = new LibraryRuntimeFactoryImpl();
    private EntityManagerUserDataProviderFactory users = new EntityManagerUserDataProviderFactory();

    @Before
    public void setUp() throws Exception {
        fixture = new LibraryFixture(folder.getRoot(), "Standardization")
                .load("Suffixes", "AVENUE;AVE", "ROAD;RD", "STREET;ST")
                .load("NickNames.xml", "BOB;ROBERT");
        LibraryConfiguration configuration = fixture.configuration();
        DictionaryConfiguration suffixes = configuration.getDictionary("Suffixes");
        suffixes.put("avenue", "AV");
        suffixes.remove("road");
        configuration.createDictionary("Mine", false).put("x", "y");
        // The configuration is closed before any runtime is created from the same store.
        configuration.close();

        factory.setDataDir(folder.getRoot().getPath());
        // The prefix and suffix wrap the library type, so the base is found in
        // cdq-Standardization-base, the directory the fixture wrote.
        factory.setBaseDataProviderFactory(new LocalBaseDataProviderFactory(folder.getRoot(), "cdq-", "-base"));
        users.setKeyValuePairConfigurationProvider(fixture.keyValuePairs);
        users.setTableOfContentsConfigurationProvider(fixture.tableOfContents);
        factory.setUserDataProviderFactory(users);
    }

    /**
     * Checks the override, the hidden key, an untouched base key and the user-only dictionary.
     */
    private static void assertLookups(LibraryRuntime runtime) throws Exception {
        DictionaryRuntime suffixes = runtime.getDictionary("Suffixes");
        assertEquals("AV", suffixes.get("Avenue"));
        assertNull(suffixes.get("road"));
        assertEquals("ST", suffixes.get("street"));
        assertEquals("y", runtime.getDictionary("Mine").get("X"));
    }

    @Test
    public void userValuesOverBase() throws Exception {
        LibraryRuntime runtime = factory.createLibraryRuntime("Standardization", false, false);
        assertLookups(runtime);
        // With both flags false each dictionary is a BaseUserDictionaryRuntime.
        assertTrue(runtime.getDictionary("Suffixes") instanceof BaseUserDictionaryRuntime);

        LibraryConfiguration configuration = fixture.configuration();
        configuration.getDictionary("Suffixes").put("street", "STR");
        configuration.createDictionary("Copy", "Suffixes");
        configuration.close();
        // The runtime keeps its old value after the configuration changes, until refreshDictionary
        // reloads Suffixes.
        assertEquals("ST", runtime.getDictionary("Suffixes").get("street"));
        runtime.refreshDictionary("Suffixes");
        assertEquals("STR", runtime.getDictionary("Suffixes").get("street"));

        // After this call Copy reads the Suffixes base together with the user rows it copied, so
        // it sees STR and AV, and ROAD stays hidden.
        runtime.updateDictionaryWithBaseTable("Copy", "Suffixes");
        DictionaryRuntime copy = runtime.getDictionary("Copy");
        assertEquals("STR", copy.get("street"));
        assertEquals("AV", copy.get("avenue"));
        assertNull(copy.get("road"));
    }

    @Test
    public void namesExistenceAndRemoval() throws Exception {
        factory.setNameCompatMap(new DictionaryNameCompatibilityMapImpl());
        LibraryRuntime runtime = factory.createLibraryRuntime("Standardization", false, false);
        // With the compatibility map set, NickNames.xml is looked up by its file name and its base
        // values are returned.
        runtime.refreshDictionary("NickNames.xml");
        assertEquals("ROBERT", runtime.getDictionary("NickNames.xml").get("bob"));
        LibraryConfiguration configuration = fixture.configuration();
        configuration.getDictionary("Nicknames").put("bob", "BOBBY");
        configuration.close();
        // Removing the cached dictionary makes the next getDictionary load it again, which picks
        // up BOBBY.
        runtime.removeDictionary("NickNames.xml");
        assertEquals("BOBBY", runtime.getDictionary("NickNames.xml").get("bob"));
        // Names are reported under their compatibility names, so Nicknames appears rather than
        // NickNames.xml.
        assertEquals(new HashSet<String>(Arrays.asList("Suffixes", "Nicknames", "Mine")), runtime.getDictionaryNames());
        assertTrue(runtime.isExistingDictionary("Mine"));
        assertFalse(runtime.isExistingDictionary("Other"));
        try {
            runtime.getDictionary("Other");
            fail();
        } catch (TableManagementException e) {
            // An unknown name fails with a message naming the table in brackets.
            assertEquals("Table not found [Other]", e.getMessage());
        }

        // The user-only Mine disappears, while Suffixes, which has a base, still exists and still
        // answers lookups.
        runtime.removeDictionary("Mine");
        assertFalse(runtime.isExistingDictionary("Mine"));
        runtime.removeDictionary("Suffixes");
        assertTrue(runtime.isExistingDictionary("Suffixes"));
        assertEquals("ST", runtime.getDictionary("Suffixes").get("street"));
    }

    @Test
    public void asyncRefreshAndSettingsFromThePropertiesFile() throws Exception {
        LibraryRuntime runtime = factory.createLibraryRuntime("Standardization", true, true);
        assertLookups(runtime);
        // With both flags true each dictionary is a MapDictionaryRuntime instead.
        assertTrue(runtime.getDictionary("Suffixes") instanceof MapDictionaryRuntime);

        Files.write(new File(folder.getRoot(), "tablemanagement-cdq-Standardization.properties").toPath(),
                Arrays.asList("reader.async.refresh=false"));
        // The one-argument overload must give the same lookups once the properties file sets
        // reader.async.refresh=false.
        assertLookups(factory.createLibraryRuntime("Standardization"));
    }

    @Test
    public void baseAloneWithTheMockUserData() throws Exception {
        // With the mock user data only base values remain, so AVENUE keeps AVE and ROAD is not
        // hidden.
        factory.setUserDataProviderFactory(new MockUserDataProviderFactory());
        DictionaryRuntime suffixes = factory.createLibraryRuntime("Standardization", true, false).getDictionary("Suffixes");
        assertEquals("AVE", suffixes.get("avenue"));
        assertEquals("RD", suffixes.get("road"));
    }

    @Test
    public void baseUserDictionaryRuntimeGivesTheUserValueFirst() throws Exception {
        File cache = new File(folder.getRoot(), "cache");
        // Builds the base and user data factories by hand over a shared cache directory, then
        // joins them for Suffixes.
        BaseRuntimeDataFactory base = new BaseRuntimeDataFactory("Standardization", cache,
                new LocalBaseDataProviderFactory(folder.getRoot(), "cdq-", "-base").getBaseDataProvider("Standardization"));
        UserRuntimeDataFactory user = new UserRuntimeDataFactory("Standardization", cache, users);
        BaseUserDictionaryRuntime suffixes = new BaseUserDictionaryRuntime("Suffixes", base.getData("Suffixes"), user.getData("Suffixes"));
        assertEquals("AV", suffixes.get("avenue"));
        assertNull(suffixes.get("Road"));
        assertEquals("ST", suffixes.get("street"));

        LibraryConfiguration configuration = fixture.configuration();
        configuration.getDictionary("Suffixes").put("street", "STR");
        configuration.close();
        suffixes.refresh();
        assertEquals("STR", suffixes.get("street"));

        // With null user data refresh still works and only the base values are returned.
        BaseUserDictionaryRuntime baseOnly = new BaseUserDictionaryRuntime("Suffixes", base.getData("Suffixes"), null);
        baseOnly.refresh();
        assertEquals("RD", baseOnly.get("road"));
    }
}
