package com.valbeza.net;

import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
* Encodes and decodes url strings.
**/
public class UrlEnDecoder {
    public static String encode(String unencodedString) {
        // This single-argument URLEncoder.encode uses the platform default charset and turns
        // spaces into '+'.
        return URLEncoder.encode(unencodedString);
    }

    public static String decode(String encodedString) {
        String result = "";

        // With returnDelims true, '%' and '+' come back as their own tokens.
        StringTokenizer parser = new StringTokenizer(encodedString, "%+", true);
        String token;
        while (parser.hasMoreTokens()) {
            token = parser.nextToken();
            if (token.equals("%")) {
                // The token after '%' must start with two hex digits; the rest is kept as is. For
                // example, "a%41b+c" decodes to "aAb c".
                token = parser.nextToken();
                // Each escape becomes one char, so a multi-byte UTF-8 sequence decodes to separate
                // chars.
                result = result + hexValue(token) + token.substring(2);
            } else if (token.equals("+")) {
                // the web uses + instead of space
                result = result + ' ';
            } else {
                result = result + token;
            }
        }

        return result;
    }

    private final static String hexValue(String hexStringValue) {
        String hexChars = "0123456789ABCDEF";
        hexStringValue = hexStringValue.toUpperCase();
        int firstCharValue = hexChars.indexOf(hexStringValue.charAt(0));
        int secondCharValue = hexChars.indexOf(hexStringValue.charAt(1));
        // For example "4F" gives 4 * 16 + 15 = 79.
        int hexNumber = (firstCharValue * 16) + secondCharValue;
        char hexValue[] = {(char)hexNumber};
        return new String(hexValue);
    }
}
