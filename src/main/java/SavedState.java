/*
 * Keeps string key/value pairs between runs in the one file whose path the constructor fixes.
 * loadState merges that file's pairs over the ones in memory, and saveState rewrites the whole
 * file from memory, both in the Properties text format. Read and write failures are only printed
 * to Debug.out, so callers never see an exception.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * String properties kept in a file between runs.
 */
public class SavedState extends Properties {
    /**
     * Both loadState and saveState open this path; a relative path resolves against the process's
     * working directory.
     */
    private String m_path;

    public SavedState(String path) {
        m_path = path;
    }

    /** Reads the file over the current values; a missing file changes nothing. */
    public void loadState() {
        try (FileInputStream in = new FileInputStream(m_path)) {
            load(in);
        } catch (IOException e) {
            Debug.out.println("SavedState: cannot read " + m_path + ": " + e);
        }
    }

    public void saveState() {
        try (FileOutputStream out = new FileOutputStream(m_path)) {
            store(out, null);
        } catch (IOException e) {
            Debug.out.println("SavedState: cannot write " + m_path + ": " + e);
        }
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        // Only the exact text "true", after trimming, gives true; "TRUE" or "yes" give false, not
        // the default.
        return (value == null) ? defaultValue : value.trim().equals("true");
    }

    /** The stored number, or defaultValue when it is missing or not a number. */
    public int getIntProperty(String key, int defaultValue) {
        try {
            // A missing key makes getProperty return null, and the NullPointerException from trim
            // is caught along with NumberFormatException, so both give the default.
            return Integer.parseInt(getProperty(key).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** Stores the value as "true" or "false". */
    public Object put(String key, boolean value) {
        return put(key, String.valueOf(value));
    }
}
