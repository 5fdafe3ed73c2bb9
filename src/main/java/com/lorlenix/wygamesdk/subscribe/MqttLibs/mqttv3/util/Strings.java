/*
 * Static helpers on character sequences: testing whether any of a set of characters occurs,
 * counting non-overlapping substring matches, and comparing one string against an array of
 * candidates. The CharSequence overloads convert their arguments to char arrays or Strings and
 * hand off to private helpers, and null or empty inputs give false or zero instead of throwing.
 */
package com.lorlenix.wygamesdk.subscribe.MqttLibs.mqttv3.util;

public final class Strings {
    private static final int INDEX_NOT_FOUND = -1;

    public static boolean containsAny(CharSequence cs, CharSequence searchChars) {
        // A null search set returns false here, before toCharArray would call length() on it.
        return searchChars == null?false:containsAny(cs, toCharArray(searchChars));
    }

    public static boolean containsAny(CharSequence cs, char[] searchChars) {
        if(!isEmpty(cs) && !isEmpty(searchChars)) {
            int csLength = cs.length();
            int searchLength = searchChars.length;
            int csLast = csLength - 1;
            int searchLast = searchLength - 1;

            for(int i = 0; i < csLength; ++i) {
                char ch = cs.charAt(i);

                for(int j = 0; j < searchLength; ++j) {
                    // A high surrogate in the search set counts as found only when the next search
                    // char also equals the next char of cs, so surrogate pairs match as a unit,
                    // unless it is the last search char. For example, searchChars {'a'} and cs
                    // "xa" return true at i = 1.
                    if(searchChars[j] == ch && (!Character.isHighSurrogate(ch) || j == searchLast || i < csLast && searchChars[j + 1] == cs.charAt(i + 1))) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }


    public static int countMatches(CharSequence str, CharSequence sub) {
        if(!isEmpty(str) && !isEmpty(sub)) {
            int count = 0;

            int idx;
            // Each search resumes at the end of the previous match, so matches never overlap:
            // "aaaa" with "aa" finds index 0, then index 2, then -1, giving 2 rather than 3.
            for(int i = 0; (idx = indexOf(str, sub, i)) != -1; i = idx + sub.length()) {
                ++count;
            }

            return count;
        } else {
            return 0;
        }
    }

    public static boolean equalsAny(CharSequence string, CharSequence[] searchStrings) {
        // Both arguments null count as a match; once ret is true, the || skips further equals
        // calls.
        boolean ret = string == null && searchStrings == null;
        if(searchStrings != null) {
            for(int i = 0; i < searchStrings.length; ++i) {
                ret = ret || searchStrings[i].equals(string);
            }
        }

        return ret;
    }

    private static int indexOf(CharSequence cs, CharSequence searchChar, int start) {
        // Both sides are turned into Strings so String.indexOf does the search, and its -1 for no
        // match ends the countMatches loop.
        return cs.toString().indexOf(searchChar.toString(), start);
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    private static boolean isEmpty(char[] chars) {
        return chars == null || chars.length == 0;
    }

    private static char[] toCharArray(CharSequence cs) {
        char[] chars;
        // A String is copied with its own toCharArray; any other sequence is copied char by char.
        if(cs instanceof String) {
            chars = ((String)cs).toCharArray();
        } else {
            int sz = cs.length();
            chars = new char[cs.length()];

            for(int i = 0; i < sz; ++i) {
                chars[i] = cs.charAt(i);
            }
        }

        return chars;
    }

    private Strings() {
    }
}
