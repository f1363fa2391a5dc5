/**
 * A message for the user: a MessageBundle key with %s arguments, or plain text, and a severity
 * (0 error, 1 warning, 2 information). A message without text takes its text from the exception
 * handed to MessageHandler.
 */
public class Message {
    int m_severity;
    String m_text;
    boolean m_isKey;
    /**
     * Empty by default, so format has nothing to substitute for messages without arguments.
     */
    String[] m_args = new String[0];
    /**
     * Used by MessageHandler only when no exception is passed to it directly.
     */
    Throwable m_exception;

    /**
     * With no text and no exception, the dialog shows an empty string.
     */
    public Message(int severity) {
        m_severity = severity;
    }

    /** The text comes from the exception. */
    public Message(int severity, Throwable exception) {
        m_severity = severity;
        m_exception = exception;
    }

    public Message(int severity, String key) {
        this(severity, key, true);
    }

    /** isKey false: text is shown as it is. */
    public Message(int severity, String text, boolean isKey) {
        m_severity = severity;
        m_text = text;
        m_isKey = isKey;
    }

    public Message(int severity, String key, String arg) {
        this(severity, key, true);
        // The constructors that take arguments always treat the text as a bundle key.
        m_args = new String[] {arg};
    }

    public Message(int severity, String key, String arg1, String arg2) {
        this(severity, key, true);
        m_args = new String[] {arg1, arg2};
    }

    public Message(int severity, String key, String arg1, String arg2, String arg3) {
        this(severity, key, true);
        m_args = new String[] {arg1, arg2, arg3};
    }
}
