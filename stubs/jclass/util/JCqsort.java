// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.util;

/** The comparison JCTable sorts with. */
public class JCqsort {
    /** True when a sorts after b: by s if given, else numbers by value, null first, the rest by text. */
    public static boolean gt(Object a, Object b, JCSortInterface s) {
        if (s != null)
            return s.compare(a, b);
        if (a == null || b == null)
            return a != null;
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).doubleValue() > ((Number) b).doubleValue();
        return a.toString().compareTo(b.toString()) > 0;
    }
}
