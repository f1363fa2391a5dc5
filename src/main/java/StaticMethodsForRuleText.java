// Completed by issue 11.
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
        return name.endsWith("x") ? name + "es" : name + "s";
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
            if (i - start >= width && space > start) {
                buf.setCharAt(space, '\n');
                start = space + 1;
                space = -1;
            }
        }
    }
}
