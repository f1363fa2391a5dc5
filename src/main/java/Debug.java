/*
 * Decides once, when the class loads, whether trace output goes to System.out or is discarded, so
 * callers print to Debug.out without checking the mode.
 */
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Trace output. Quiet unless the program runs with the system property DEBUG=true.
 */
public final class Debug {
    private static final boolean m_debug = "true".equals(System.getProperty("DEBUG"));

    /** Trace stream: System.out in debug mode, otherwise a stream that drops everything. */
    public static final PrintStream out =
        m_debug ? System.out : new PrintStream(OutputStream.nullOutputStream());

    public static boolean isDebugMode() {
        return m_debug;
    }
}
