/*
 * Maps an English country name to its lower-case two-letter ISO code by scanning every ISO
 * country.
 */
package com.bradaza.hydraclient.utils;

import java.util.Locale;

/**
 * Turns a country name as the config gives it ("United States") into the VPN location code
 * ("us").
 */
public class Protection_Converter {

    /**
     * Matches the English country names of the JDK's ISO list, ignoring case. An unknown name
     * gives "", which asks the VPN for no particular location.
     */
    public static String getCountryCode(String countryName) {
        // Linear scan on every call. For "germany", the entry "DE" displays as "Germany", matches,
        // and "de" is returned.
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(countryName)) {
                // Locale.US keeps the lowering independent of the device language; a Turkish
                // default would turn "I" into a dotless i.
                return code.toLowerCase(Locale.US);
            }
        }
        return "";
    }
}
