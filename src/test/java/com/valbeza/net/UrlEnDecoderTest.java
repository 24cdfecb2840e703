package com.valbeza.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Program folders and items come to the updater URL-encoded.
 */
public class UrlEnDecoderTest {

    @Test
    public void decodesWhatItEncodes() {
        // A slash, space, "+" and non-ASCII letters must all come back unchanged; in particular
        // "+" must not decode to a space.
        String text = "Programme/Über Straße+1";

        assertEquals(text, UrlEnDecoder.decode(UrlEnDecoder.encode(text)));
    }
}
