// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.util;

/** A row ordering for JCTable.sortByColumn. */
public interface JCSortInterface {
    /** True when a sorts after b. */
    boolean compare(Object a, Object b);
}
