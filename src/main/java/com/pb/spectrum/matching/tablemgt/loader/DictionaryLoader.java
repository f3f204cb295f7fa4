package com.pb.spectrum.matching.tablemgt.loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * This class loads a dictionary from XML or delimited files.
 */
public class DictionaryLoader {

    private File dataPath;
    private AddEntryStrategy strategy;

    public DictionaryLoader(File dataPath, AddEntryStrategy strategy) {
        this.dataPath = dataPath;
        this.strategy = strategy;
    }
    public DictionaryLoader(File dataPath) {
        this.dataPath = dataPath;
    }
    
    public List<String>  getFileNames() {
    	List<String> nameList = new ArrayList<String>();
    	File[] childFiles = dataPath.listFiles();
    	if (childFiles == null) {
    		return nameList;
    	}
    	for(File file : childFiles) {
    	   	 if(file.isFile()) {
            nameList.add(file.getName());
             }
    	}	
    	return nameList;    
    }

    /**
     * Load a dictionary from an XML file. The Dictionary should be added to the
     * database for that dictionary before this is called.
     *
     * @param filename   the dictionary file name.
     * @param dictionary the dictionary to load into in memory dictionary cache.
     */
    public synchronized void loadDictionary(String filename, Dictionary dictionary)  {
        try {           
            File dictionarySource = new File(dataPath, filename);
            // A missing file is skipped silently.
            if (dictionarySource.exists()) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Disabling external entities stops the parser from reading files or URLs named
                // inside the document.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser saxParser = factory.newSAXParser();
                DictionaryHandler handler = new DictionaryHandler(dictionary, strategy);
                saxParser.parse(dictionarySource, handler);
            }
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);            
        } catch (IOException e) {
            throw new RuntimeException(e);      
        }
    }

    /**
     * Load a delimited dictionary file from disk. The delimiter must be ';'.
     *
     * @param filename   the filename
     * @param dictionary the dictionary index at which to load the strings
     * @param library    the library that the dictionary is in. This is used to commit the changes.
     * @throws IOException on error
     */
    public synchronized void loadDelimitedDictionary(String filename, Dictionary dictionary, Library library) throws IOException {
        BufferedReader br = null;
        try {
            File dictionarySource = new File(dataPath, filename);
            if (!dictionarySource.exists()) {
                return;
            }

            br = new BufferedReader(new InputStreamReader(new FileInputStream(dictionarySource),"UTF-8"));
            long i=0;
            String str;
            while ((str = br.readLine()) != null) {
                // Splits at the first ';' only. "A;B;C" gives key "A" and value "B;C"; a line
                // without ';' is used as both key and value.
                int pos = str.indexOf(";");
                String key = pos >= 0 ?   str.substring(0, pos) : str;
                String value = pos >= 0 ?   str.substring(pos+1) : key;
                strategy.addEntry(dictionary, key, value);

                // commit every 100K entries
                if (i++ % 100000 == 0) {
                    library.commit();
                }
            }
        } catch (FileNotFoundException e) {
            String msg = "Error loading dictionary " + dictionary.getName();
            throw new RuntimeException(msg, e);
        } catch (IOException e) {
            String msg = "Error loading dictionary " + dictionary.getName();
            throw new RuntimeException(msg, e);
        } finally {
            if (br != null) {
                br.close();
            }
            library.commit();
        }
    }
}
