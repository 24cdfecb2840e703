/*
 * Holds a list of strings as one line of text and converts between the two forms: load splits the
 * text in s into the inherited strings array and count, and save rebuilds s from them. The text
 * starts with a format token that must be "1", followed by comma-separated URL-encoded items.
 * Parsing uses a StringTokenizer that returns commas as tokens, plus a one-token pushback to
 * detect empty items.
 */
package com.valbeza.util;

import com.valbeza.net.UrlEnDecoder;

import java.util.StringTokenizer;

public class StringArrayString extends StringArray {

    final String descriptionFormat = "1";
    final String delimiter = ",";

    void setString(String in) {
        s = in;
    }

    public String getString() {
        return s;
    }

    public synchronized void load(String in) {
        setString(in);
        load();
    }

    // Parses "format,item,item,..." where each item is URL-encoded; an empty item between two commas becomes ""
    public synchronized void load(){
        // Each load discards earlier contents and starts from a fresh 2000-slot array, so null or
        // empty text leaves count at zero.
        strings = new String[2000];
        count = 0;
        if(s == null || s.equals(""))
            return;
        StringTokenizer stringtokenizer = new StringTokenizer(s, ",", true);
        String format = nextToken(stringtokenizer);
        // Any format token other than "1" yields an empty list.
        if (format.equals(descriptionFormat)) {
            pushedBack = false;
            while (moreTokens(stringtokenizer)) {
                String item;
                String separator = nextToken(stringtokenizer);
                if (separator.equals(",")) {
                    if (moreTokens(stringtokenizer))
                        item = nextToken(stringtokenizer);
                    else
                        item = "";
                    // Two commas in a row means an empty item, and the second comma is pushed back
                    // to serve as the next separator; for example, "1,a,,b" tokenizes as 1 , a , ,
                    // b and stores a, "", b, while a trailing comma adds a final "".
                    if (item.equals(",")) {
                        pushBackToken(item);
                        item = "";
                    }
                    checkArraySpace();
                    strings[count] = UrlEnDecoder.decode(item);
                    count++;
                }
            }
        }
    }

    public synchronized void save(String in){
        setString(in);
        save();
    }

    public synchronized void save(){
        s = UrlEnDecoder.encode(descriptionFormat);
        // Null entries below count are skipped, so loading the result back gives fewer items than
        // count.
        for (int i = 0; i < count; i++)
            if (strings[i] != null ) {
                s += ',';
                s += UrlEnDecoder.encode(strings[i]);
            }
    }

    private boolean pushedBack=false;
    private String token;

    boolean moreTokens(StringTokenizer stringtokenizer) {
        // A pushed-back token counts as remaining input, so the loop in load always consumes it
        // before stopping.
        return pushedBack || stringtokenizer.hasMoreTokens();
    }

    String nextToken(StringTokenizer stringtokenizer) {
        String s;

                  if (pushedBack) {
            s = token;
            pushedBack = false;
        } else if (stringtokenizer.hasMoreTokens())
            // Items are decoded only once stored, so an encoded comma is not taken for a delimiter
            s = stringtokenizer.nextToken();
        else
            s = "";
        return s;
    }

    void pushBackToken(String in) {
        pushedBack = true;
        token = in;
    }

    public String toString() {
        // Serializes first, so toString replaces s with the text built from the current array.
        save();
        return s;

    }
    
    public void fromString(String in) {
    	load(in);
    }



    private String s;

    public StringArrayString() {
    };

}
