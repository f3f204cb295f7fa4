/*
 * Translates the file-style names callers use to fetch a dictionary, such as "NickNames.xml", into
 * the display-style names those dictionaries are stored under, such as "Nicknames". The
 * constructor fills a fixed lookup table once, and getName only reads it, so an instance holds no
 * other state. Names not in the table pass through unchanged, so stored names and any unlisted
 * names can be used directly.
 */
package com.pb.spectrum.matching.tablemgt;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains compatible names for each dictionary in the master dictionary.
 * 
 */
public class DictionaryNameCompatibilityMapImpl implements
        DictionaryNameCompatibilityMap {
    /**
     * Keyed by the retrieval name, including its .xml or .csv extension, with stored names as
     * values. Lookups are exact and case-sensitive, so "nicknames.xml" does not match.
     */
    private Map<String, String> nameMap;

    /**
     * Every entry is added here and none is added or removed afterwards, so the table's contents
     * stay fixed for the life of the instance.
     */
    public DictionaryNameCompatibilityMapImpl() {
        nameMap = new HashMap<String, String>();
        nameMap.put("Aeronautical_Abbreviations.xml",
                "Aeronautical Abbreviations");
        nameMap.put("All_Acronyms_Initialism.xml",
                "All Acronyms Initialism");
        nameMap.put("Business_Names_Abbreviations.xml",
                "Business Name Abbreviations");
        nameMap.put("Canadian_Territory_Abbreviations.xml",
                "Canadian Territory Abbreviations");
        nameMap.put("Computing_IT_Abbreviations.xml",
                "Computing/IT Abbreviations");
        nameMap.put("Delimiters.xml", "Delimiters");
        nameMap.put("Fortune1000.xml", "Fortune 1000");
        nameMap.put("Geographic_Directional_Abbreviations.xml",
                "Geographic Directional Abbreviations");
        nameMap.put("GlobalSentry_CountryNames.xml",
                "Global Sentry Sanctioned Countries");
        nameMap.put("GlobalSentry_CountryDictionary.xml",
                "Global Sentry Country Names");
        nameMap.put("GlobalSentry_RemoveTerms.xml",
                "Global Sentry Noise Terms");
        nameMap.put("Government_Military_Abbreviations.xml",
                "Military Abbreviations");
        nameMap.put("GovtAgencies_Abbreviations.xml",
                "Government Agency Abbreviations");
        nameMap.put("IATA_Airline_Designator.xml",
                "IATA Airline Designator");
        nameMap.put("IATA_Airline_Designator_Country.xml",
                "IATA Airline Designator Country");
        nameMap.put("Legal_Abbreviations.xml", "Legal Abbreviations");
        nameMap.put("Medical_Abbreviations.xml", "Medical Abbreviations");
        nameMap.put("Medical_Organizations_Acronyms.xml",
                "Medical Organization Acronyms");
        nameMap.put("NickNames.xml", "Nicknames");
        nameMap.put("Secondary_Unit_Abbreviations.xml",
                "Secondary Unit Abbreviations");
        nameMap.put("Secondary_Unit_Reverse.xml",
                "Secondary Unit Reverse");
        nameMap.put("Singapore_Abbreviations.xml",
                "Singapore Abbreviations");
        nameMap.put("Spanish_Abbreviations.xml", "Spanish Abbreviations");
        nameMap.put("Spanish_Directional_Abbreviations.xml",
                "Spanish Directional Abbreviations");
        nameMap.put("Spanish_Street_Suffix_Abbreviations.xml",
                "Spanish Street Suffix Abbreviations");
        nameMap.put("State_Names_Abbreviations.xml",
                "State Name Abbreviations");
        nameMap.put("State_Names_Reverse.xml", "State Name Reverse");
        // This key and the one above map to the same stored name, so a request for either file
        // name resolves to one dictionary.
        nameMap.put("State_Names_Reverse_Abbreviations.xml",
                "State Name Reverse");
        nameMap.put("Street_Suffix_Abbreviations.xml",
                "Street Suffix Abbreviations");
        nameMap.put("Street_Suffix_Reverse.xml",
                "Street Suffix Reverse");
        nameMap.put("SubsidiaryParent.xml", "Subsidiary to Parent");
        nameMap.put("U.S._Army_Acronyms_Expressions.xml",
                "U.S. Army Acronyms");
        nameMap.put("U.S._Navy_Acronyms.xml", "U.S. Navy Acronyms");

        // Most .csv keys carry a "G1" prefix that the stored name drops, for example
        // "G1FirstNames.csv" becomes "Given Names".
        nameMap.put("G1Account_Description.csv", "Account Descriptions");
        nameMap.put("G1Company_Prepositions.csv", "Company Prepositions");
        nameMap.put("G1Company_Suffixes.csv", "Company Suffixes");
        nameMap.put("G1Company_Term.csv", "Company Terms");
        nameMap.put("G1Conjunctions.csv", "Conjunctions");
        nameMap.put("G1FamilyNames.csv", "Family Names");
        nameMap.put("G1FirstNames.csv", "Given Names");
        nameMap.put("G1General_Suffixes.csv", "General Suffixes");
        nameMap.put("G1LastName_Prefixes.csv", "Family Name Prefixes");
        nameMap.put("G1Maturity_Suffixes.csv", "Maturity Suffixes");
        // These two keys contain spaces and no prefix, and map to the same text without the
        // extension.
        nameMap.put("Spanish Given Names.csv", "Spanish Given Names");
        nameMap.put("Spanish Family Names.csv", "Spanish Family Names");
        nameMap.put("G1Titles.csv", "Titles");
        nameMap.put("G1CompanyNames.csv", "Companies");
    }

    @Override
    public String getName(String key) {
        // HashMap allows a null key, so getName(null) finds nothing and returns null through the
        // fallback below.
        String rtn = nameMap.get(key);
        // return the key for terms not in the map
        if (rtn == null) {
            // Example: "Delimiters.xml" returns "Delimiters", while "Delimiters" is not itself a
            // key and comes back unchanged, so a stored name maps to itself.
            rtn = key;
        }
        return rtn;
    }

}
