// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.util;

/** Comparison and a stable sort built on it. */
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

    /** The positions of keys in sorted order (a merge sort, so equal keys keep their order). */
    public static int[] sort(Object[] keys, JCSortInterface s, boolean descending) {
        int n = keys.length;
        int[] a = new int[n], t = new int[n];
        for (int i = 0; i < n; i++)
            a[i] = i;
        for (int w = 1; w < n; w *= 2) {
            for (int lo = 0; lo < n - w; lo += 2 * w) {
                int mid = lo + w, hi = Math.min(lo + 2 * w, n), i = lo, j = mid;
                for (int k = lo; k < hi; k++) {
                    boolean right = i >= mid || j < hi && (descending
                        ? gt(keys[a[j]], keys[a[i]], s) : gt(keys[a[i]], keys[a[j]], s));
                    t[k] = right ? a[j++] : a[i++];
                }
                System.arraycopy(t, lo, a, lo, hi - lo);
            }
        }
        return a;
    }
}
