/*
 * Builds a test library on disk for configuration and runtime tests. Each load call writes one ';'
 * delimited file under dir/files and loads that whole directory into the base library cdq-<type>.
 * configuration then opens a LibraryConfiguration over the base and the two managers. Both
 * managers share the one EntityManager made in the constructor, so user rows written through one
 * configuration are seen by later configurations and by runtime code wired to the same managers.
 */
package com.pb.spectrum.matching.tablemgt;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.matching.tablemgt.config.LibraryConfiguration;
import com.pb.spectrum.matching.tablemgt.config.impl.KeyValuePairConfigurationManagerImpl;
import com.pb.spectrum.matching.tablemgt.config.impl.TableOfContentsConfigurationManagerImpl;
import com.pb.spectrum.matching.tablemgt.loader.Library;
import com.pb.spectrum.matching.tablemgt.loader.LibraryLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A base loaded from ';' files into {@code <dir>/cdq-<type>-base} and the two configuration
 * managers started on an empty stand-in EntityManager, as a host wires them.
 */
public class LibraryFixture {
    public final File dir;
    public final String type;
    public final KeyValuePairConfigurationManagerImpl keyValuePairs = new KeyValuePairConfigurationManagerImpl();
    public final TableOfContentsConfigurationManagerImpl tableOfContents = new TableOfContentsConfigurationManagerImpl();

    public LibraryFixture(File dir, String type) {
        this.dir = dir;
        this.type = type;
        // This single instance is handed to both managers, so user rows and table-of-contents rows
        // share one store for the fixture's life.
        EntityManager entityManager = new EntityManager();
        keyValuePairs.setEntityManager(entityManager);
        // Each manager is given its entity manager before start is called.
        keyValuePairs.start();
        tableOfContents.setEntityManager(entityManager);
        tableOfContents.start();
    }

    /**
     * Writes one ';' file a dictionary (its name, then its lines) and loads them into the base.
     */
    public LibraryFixture load(String... namesAndLines) throws IOException {
        File files = new File(dir, "files");
        files.mkdirs();
        // namesAndLines[0] is the file name and the rest are its lines, so load("Suffixes",
        // "ROAD;RD") writes a one-line file named Suffixes.
        String[] lines = Arrays.copyOfRange(namesAndLines, 1, namesAndLines.length);
        Files.write(new File(files, namesAndLines[0]).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        Library library = new Library(dir, "cdq-" + type);
        // The loader reads the whole files directory, so files written by earlier load calls are
        // loaded again along with the new one.
        new LibraryLoader().loadDelimitedLibrary(library, files);
        library.close();
        return this;
    }

    public LibraryConfiguration configuration() throws TableManagementException {
        // Each call opens a new configuration over the same directory and managers; callers close
        // it when they are done.
        return new LibraryConfiguration(dir, type, new DictionaryNameCompatibilityMapImpl(), keyValuePairs, tableOfContents);
    }
}
