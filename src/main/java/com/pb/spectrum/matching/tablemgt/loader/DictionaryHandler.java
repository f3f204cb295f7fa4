package com.pb.spectrum.matching.tablemgt.loader;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that adds each {@code <entry key="..." value="..."/>} element, at any depth, to a
 * dictionary through the strategy, or to its base when there is no strategy.
 */
class DictionaryHandler extends DefaultHandler {
    private Dictionary dictionary;
    private AddEntryStrategy strategy;

    DictionaryHandler(Dictionary dictionary, AddEntryStrategy strategy) {
        this.dictionary = dictionary;
        this.strategy = strategy;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (!"entry".equals(qName)) {
            return;
        }
        String key = attributes.getValue("key");
        String value = attributes.getValue("value");
        try {
            if (strategy != null) {
                strategy.addEntry(dictionary, key, value);
            } else {
                dictionary.putBase(key, value);
            }
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
