/*
 * Detects the host platform once from the os.name and os.arch system properties, and reads the
 * version and expiration time from system properties or from classpath resources. The version is
 * cached after its first read, and the expiration lookup depends on it. An I/O failure while
 * reading a resource shows an error dialog that can end the program.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class BasicUtils {

    static private String m_version;

    public static boolean IsVMS = false;
    public static boolean IsLinux = false;
    public static boolean IsHPUX = false;
    public static boolean IsTru64 = false;
    public static boolean IsAlpha = false;

    static {
        String os_name;
        String os_arch;

        os_name = java.lang.System.getProperty("os.name");
        os_arch = java.lang.System.getProperty("os.arch");

        // Each flag is a plain substring test; for example an os.arch of alpha or Alpha contains
        // lpha, so IsAlpha is true.
        if ((os_name.indexOf("VMS") == -1) && (os_name.indexOf("vms") == -1)) {
            IsVMS = false;
        } else {
            IsVMS = true;
        }

        if (os_name.indexOf("Linux") == -1) {
            IsLinux = false;
        } else {
            IsLinux = true;
        }

        if (os_name.indexOf("HP-UX") == -1) {
            IsHPUX = false;
        } else {
            IsHPUX = true;
        }

        if ((os_name.indexOf("OSF") == -1) && (os_name.indexOf("Digital UNIX") == -1)) {
            IsTru64 = false;
        } else {
            IsTru64 = true;
        }

        if (os_arch.indexOf("lpha") == -1) {
            IsAlpha = false;
        } else {
            IsAlpha = true;
        }
    }

    //Returns the version from the VERSION property, or else from the
    //.version resource.
    public synchronized static String getVersion() {
        if (m_version == null) {
            // A VERSION system property takes precedence over the resource file.
            String tmp = System.getProperty("VERSION");

            if (tmp == null) {
                tmp = "Version Unavailable";

                try {
                    StringBuffer buffer;
                    InputStream in = ClassLoader.getSystemResourceAsStream(".version");

                    if (in != null) {
                        buffer = new StringBuffer();

                        while (true) {

                            int data = in.read();
                            if (data == -1) {
                                break;
                            }

                            // Line breaks are dropped, so a resource holding X1.0 followed by a
                            // newline yields X1.0.
                            if (((char) data != '\n') && ((char) data != '\r')) {
                                buffer.append((char) data);
                            }
                        }
                        in.close();
                        tmp = buffer.toString();
                    }
                } catch (IOException e) {
                    InternalErrorDialog aDialog = new InternalErrorDialog();
                    int tmp1 = aDialog.displayError(e);
                    // A dialog result of 2 exits the program; any other choice keeps the fallback
                    // text.
                    if (tmp1 == 2) {
                        System.exit(1);
                    }

                }
            }
            // The result is cached, including the fallback text, so later calls never read the
            // resource again.
            m_version = tmp;
        }
        return (m_version);
    }

    //Returns the expiration time read from the .expires resource for
    //versions starting with X or T, otherwise 0.
    public synchronized static long getExpirationTime() {

        long returnVal = 0;

        char ver = getVersion().charAt(0);
        // Only versions whose first character is X or T have an expiration time; all others get 0.
        if ((ver != 'X') && (ver != 'T')) {
            return returnVal;
        }

        try {
            StringBuffer buffer;
            InputStream in = ClassLoader.getSystemResourceAsStream(".expires");

            if (in != null) {
                buffer = new StringBuffer();

                while (true) {

                    int data = in.read();
                    if (data == -1) {
                        break;
                    }

                    if (((char) data != '\n') && ((char) data != '\r')) {
                        buffer.append((char) data);
                    }
                }
                in.close();
                // The file content, with line breaks removed, is parsed as a number of
                // milliseconds, which getExpirationString turns into a Date.
                return new Long(buffer.toString());
            }
        } catch (java.io.IOException e) {
            InternalErrorDialog aDialog = new InternalErrorDialog();
            int tmp1 = aDialog.displayError(e);
            if (tmp1 == 2) {
                System.exit(1);
            }

        }

        return returnVal;
    }

    //Return a nicely formated about string if the software expires
    public static String getExpirationString() {

        long expires = getExpirationTime();

        if (expires == 0) {
            return null;
        }

        Date new_date = new java.util.Date(expires);
        String exp = new_date.toString();

        return exp;
    }

    public static boolean isVMS() {
        return IsVMS;
    }

    public static boolean isLinux() {
        return IsLinux;
    }

    public static String vtRoot() {

        String vt_root = System.getProperty("VTROOT");
        // The VTROOT property overrides the fixed default path.
        if (vt_root != null) {
            return (vt_root);
        }

        return ("/usr/opt/VisualThreads");
    }

    public static void main(String args[]) {

        // Thirty days in seconds, 2592000; with no arguments it becomes 180 days in milliseconds,
        // 15552000000.
        long interval = ((long) (3600 * 24 * 30));
        long time = System.currentTimeMillis();

        if (args.length == 0) {
            interval = interval * 6 * 1000;
        } else {
            // 10 minutes
            interval = 1000 * 60 * 10;
        }

        // Prints the current time in milliseconds plus the interval, in the form getExpirationTime
        // reads.
        java.lang.System.out.println((long) time + interval);
    }
};
