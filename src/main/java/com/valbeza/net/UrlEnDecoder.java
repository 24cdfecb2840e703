package com.valbeza.net;

import java.io.ByteArrayOutputStream;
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
        // Escaped bytes wait here until other text follows, and are then decoded together in the
        // platform charset that encode uses, so a multi-byte character comes back whole.
        ByteArrayOutputStream escapedBytes = new ByteArrayOutputStream();

        // With returnDelims true, '%' and '+' come back as their own tokens.
        StringTokenizer parser = new StringTokenizer(encodedString, "%+", true);
        String token;
        while (parser.hasMoreTokens()) {
            token = parser.nextToken();
            if (token.equals("%") && parser.hasMoreTokens()) {
                // The token after '%' must start with two hex digits; the rest is kept as is. For
                // example, "a%41b+c" decodes to "aAb c". A '%' without them is kept as it is.
                token = parser.nextToken();
                int hexNumber = hexValue(token);
                if (hexNumber >= 0) {
                    escapedBytes.write(hexNumber);
                    token = token.substring(2);
                } else {
                    token = "%" + token;
                }
            } else if (token.equals("+")) {
                // the web uses + instead of space
                token = " ";
            }
            if (token.length() > 0) {
                result = result + escapedBytes.toString() + token;
                escapedBytes.reset();
            }
        }

        return result + escapedBytes.toString();
    }

    /**
     * The value of the two hex digits that start the string, or -1 if it doesn't start with two.
     */
    private final static int hexValue(String hexStringValue) {
        String hexChars = "0123456789ABCDEF";
        hexStringValue = hexStringValue.toUpperCase();
        if (hexStringValue.length() < 2) {
            return -1;
        }
        int firstCharValue = hexChars.indexOf(hexStringValue.charAt(0));
        int secondCharValue = hexChars.indexOf(hexStringValue.charAt(1));
        if (firstCharValue < 0 || secondCharValue < 0) {
            return -1;
        }
        // For example "4F" gives 4 * 16 + 15 = 79.
        int hexNumber = (firstCharValue * 16) + secondCharValue;
        return hexNumber;
    }
}
