// Stand-in for the fontinator library's TypefaceLoader (not served here): the text case a
// FontTextView shows.
package de.morrox.fontinator.utilities;

public class TypefaceLoader {
    public enum TRANSFORM {
        NONE,
        UPPERCASE
    }
}
