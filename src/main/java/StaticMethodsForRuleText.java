/*
 * Turns rule and object-type data into the English the user sees. Type names come from a throwaway
 * BaseData, and rule names and descriptions are chosen by comparing the rule's name against the
 * Rule constants. wrapLine reflows such text in place for a given width.
 */
import com.dec.vt.lib.Rule;

/**
 * Text helpers for the rules and the views that name object types.
 */
public class StaticMethodsForRuleText
{
    /**
     * "Threads", "Mutexes", ... for an object type code.
     */
    public static String getObjectTypeNamePlural(int objectType)
    {
        BaseData object = new BaseData();
        object.m_type = (byte) objectType;
        String name = object.typeName(false);
        // Only names ending in x get "es", so Mutex becomes Mutexes; every other ending, even y or
        // s, just gets s.
        return name.endsWith("x") ? name + "es" : name + "s";
    }

    /** The rule's name, as the rule setup lists it. */
    public static String getRuleName(Rule rule)
    {
        return rule.m_name.equals(Rule.DEADLOCK) ? "Deadlock"
            : rule.m_name.equals(Rule.UNGUARDED) ? "Unguarded data"
            : rule.m_name.equals(Rule.OBJECTS) ? "Too many objects" : "Lock held too long";
    }

    /** The rule in words, with its parameters. */
    public static String getRuleText(Rule rule)
    {
        // A negative number means no limit is set, and the text shows "N" in its place.
        String n = rule.m_number < 0 ? "N" : Long.toString(rule.m_number);
        int type = rule.m_objectType;
        if (rule.m_name.equals(Rule.DEADLOCK))
            return "Threads must not wait on each other for locks they hold.";
        if (rule.m_name.equals(Rule.UNGUARDED))
            return "Data that one thread writes and another accesses must be accessed with a lock "
                + "held, the same lock every time. The program must be instrumented.";
        if (rule.m_name.equals(Rule.OBJECTS))
            return "No more than " + n + " "
                + (type == 0 ? "objects" : getObjectTypeNamePlural(type).toLowerCase()) + " may exist at once.";
        // Any rule name not matched above falls through to this held-too-long text. Type 18 reads
        // "mutex", 22 reads "read-write lock", and any other type names both.
        return "No " + (type == 18 ? "mutex" : type == 22 ? "read-write lock" : "mutex or read-write lock")
            + " may be held for more than " + n + " milliseconds.";
    }

    /**
     * Breaks the text in place at spaces so that no line is longer than width.
     */
    public static void wrapLine(StringBuffer buf, int width)
    {
        int start = 0;
        int space = -1;
        for (int i = 0; i < buf.length(); i++) {
            char c = buf.charAt(i);
            if (c == '\n') {
                start = i + 1;
                space = -1;
                continue;
            }
            if (c == ' ')
                space = i;
            // A break needs the line to have passed width and a space after the line's start, so a
            // word longer than width stays whole until a later space. Example, width 5 on "ab cd
            // ef": at the second space (index 5) the line has reached width, so that space becomes
            // a newline, giving "ab cd\nef".
            if (i - start >= width && space > start) {
                buf.setCharAt(space, '\n');
                start = space + 1;
                space = -1;
            }
        }
    }
}
