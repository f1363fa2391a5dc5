// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.util;

/** Converts property text. */
public class JCUtilConverter {
    /** "a,b,c" as {"a", "b", "c"}. */
    public static String[] toStringList(String list) {
        String[] s = list.split(",");
        for (int i = 0; i < s.length; i++)
            s[i] = s[i].trim();
        return s;
    }
}
