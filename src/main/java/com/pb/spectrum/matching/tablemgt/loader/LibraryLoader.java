/*
 * Loads dictionaries into a Library from the files that a DictionaryLoader finds in a data
 * directory. Each entry is written through an AddEntryStrategy; the default one puts every
 * key/value into the dictionary's base layer. loadLibrary only creates dictionaries that are not
 * there yet, and it logs and skips any file that fails. loadDelimitedLibrary skips metadata.xml
 * files and empties and commits the base data of existing dictionaries before reloading them, and
 * it stops at the first failure. Both methods return without doing anything when the library or
 * the directory is null, or when the directory does not exist.
 */
package com.pb.spectrum.matching.tablemgt.loader;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LibraryLoader {
    private static final Log log = LogFactory.getLog(LibraryLoader.class);


    /**
     * Handed to every DictionaryLoader created here; it decides how each loaded key/value pair is
     * stored.
     */
    private AddEntryStrategy strategy;


    public LibraryLoader() {
        this(new AddToBaseStrategy());
    }

    public LibraryLoader(AddEntryStrategy strategy) {
        this.strategy = strategy;
    }

    public void loadLibrary(Library library, File dataDir) throws IOException {
        if (library == null || dataDir == null || !dataDir.exists()) {
            return;
        }

        DictionaryLoader loader = new DictionaryLoader(dataDir, strategy);


        for (String filename : loader.getFileNames()) {

            try {
                if (log.isDebugEnabled()) {
                    log.debug("Checking file " + filename);
                }

                // A dictionary that already exists is left untouched, so running this again only
                // loads new files.
                if (!library.dictionaryExists(filename)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Loading file " + filename);
                    }

                    Dictionary dictionary = library.createDictionary(filename, true);

                    loader.loadDictionary(filename, dictionary);
                }
            } catch (IOException e) {
                log.error("Error loading dictionary for file " + filename);
                if (log.isDebugEnabled()) {
                    log.debug(e);
                }
            }
        }
    }

    public void loadDelimitedLibrary(Library library, File dataDir) throws IOException {
        if (library == null || dataDir == null || !dataDir.exists()) {
            return;
        }

        DictionaryLoader loader = new DictionaryLoader(dataDir, strategy);


        for (String filename : loader.getFileNames()) {

            try {
                if (log.isDebugEnabled()) {
                    log.debug("Checking file " + filename);
                }

                if (!filename.endsWith("metadata.xml"))
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("Loading file " + filename);
                    }

                    Dictionary dictionary = null;

                    // An existing dictionary's base data is cleared and committed first, so the
                    // reload does not merge with stale base entries.
                    if (library.dictionaryExists(filename))
                    {
                        library.clearDictionaryBase(filename);
                        library.commit();
                        dictionary = library.getDictionary(filename);

                        if (log.isInfoEnabled())
                        {
                            log.info("Clearing " + dictionary.getName());
                        }
                    }
                    else
                    {
                        dictionary = library.createDictionary(filename, true);
                    }

                    if (log.isInfoEnabled())
                    {
                        log.info("Loading " + dictionary.getName());
                    }

                    loader.loadDelimitedDictionary(filename, dictionary, library);
                }
            }
            catch (IOException e)
            {
                String msg = "Error loading dictionary for file " + filename;
                log.error(msg);
                if (log.isDebugEnabled())
                {
                    log.debug(e);
                }
                // Rethrowing ends the loop; dictionaries loaded before the failing file stay
                // loaded.
                throw new RuntimeException(msg, e);
            }
        }
    }

    /**
     * The default strategy, which writes each entry with putBase.
     */
    private static class AddToBaseStrategy implements AddEntryStrategy {
        @Override
        public void addEntry(Dictionary dictionary, String key, String value)
        throws IOException {
            dictionary.putBase(key, value);
        }
    }
}
