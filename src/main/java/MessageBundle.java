/*
 * Supplies the application's message texts as a list resource bundle and pairs each message key
 * with a numeric help index. Each row of the shared static table holds a key, a text and a Long
 * help index. The standard bundle lookup serves the text through getContents, while getHelpID
 * scans the same table for the help index. Keys are either short message names or the string
 * "class " followed by a fully qualified exception class name, which is the form Class.toString
 * yields, so an exception's class can be used directly as a key. A help index of -1 marks a
 * message that has no help topic.
 */
import java.util.ListResourceBundle;

/*
 * Message strings for Visual Threads.
 */
public class MessageBundle extends ListResourceBundle
{
    /**
     * Hands the shared static table to the ListResourceBundle machinery, which takes column 0 of
     * each row as the key and column 1 as the value. The third column is not used by that lookup
     * and is read only by getHelpID. The array itself is returned, not a copy, so every instance
     * and every caller works on the same table.
     */
    public Object[][] getContents() {
        // Text values may contain %s markers. Nothing in this class fills them in, so the strings
        // come back exactly as written, placeholders included, and any substitution is left to
        // whoever formats the message.
        return contents;
    }
    /**
     * Returns the help index stored in column 2 of the first row whose key equals the argument, or
     * -1 when no row matches. Many rows also store -1, so a caller cannot tell an unknown key from
     * a known message without help. For example, "CantReadFile" yields 1509, while both "NoPlay"
     * and a key absent from the table yield -1. Several keys share an index: "FileNotFound",
     * "ImageNotFound", "UnknownFile" and both FileNotFoundException rows all give 1502.
     */
    public long getHelpID(String key)
    {
        // A linear scan over every row on each call, in table order, so the first of any duplicate
        // keys would win. The comparison is exact and case-sensitive: "cantreadfile" does not
        // match "CantReadFile", and an exception key must include the leading "class " text.
        for (int i = 0; i < contents.length; i++) {
            // Calls equals on the argument rather than on the table key, so a null key throws
            // NullPointerException instead of returning -1. The matched value is cast to Long and
            // unboxed, which relies on every row keeping a Long, never another type or null, in
            // column 2.
            if(key.equals(contents[i][0]))
                return ((Long)(contents[i][2])).longValue();
        }

        // Reached only when no key matched. This is the same sentinel the table uses for messages
        // with no help topic, so callers can treat an unknown key and a help-less message alike.
        return -1;
    }
    
    /*
     * Object[0] are keywords
     * Object[1] are the text string associated with the keywords.
     * Object[2] are help indexes that are displayed when the user presses
     *           The help button on the error message dialog.
     */
    
    
    static final Object[][] contents = { 
        {"NoPlay", "Unable to play trace file.", new Long(-1)},
        {"NoOptions", "Unable to change options.", new Long(-1)},
        {"NoAttach", "Unable to attach to process.", new Long(-1)},
        {"NoHelp", "Error starting Help viewer.", new Long(-1)},
        {"AtomInvCommand", "Invalid instrumentation command: %s", new Long(1513)},
        {"CantReadFile", "Cannot read file: %s", new Long(1509)},
        {"CantWriteFile", "Cannot write file: %s", new Long(1526)},
        {"LogIOProblem", "Possible corruption in trace file : %s", new Long(1505)},
        {"FileNotFound", "File not found: %s", new Long(1502)},
        {"ImageNotFound", "Image file not found", new Long(1502)},
        {"ExpiredKit", "The Beta period for this version has expired \nas of %s.\n\nPlease visit http://www.vendor.example/upgrade to upgrade.", new Long(-1) },
        {"InternalError", "Internal Error in function %s: %s.", new Long(-1)},
        {"NeedLog", "Specify a trace file to open.", new Long(1503)},
        {"NeedLogForRule", "At least one of the rules requires a trace file. Specify a trace file to open.", new Long(1503)},
        {"NoProg", "Specify a program to run.", new Long(1504)},
        {"NotNumber", "Not a number: %s", new Long(-1)},
        {"NotInteger", "Not an integer: %s", new Long(-1)},
        {"NYI", "This feature has not been implemented yet: %s", new Long(-1)},
        {"OutOfMemory", "Memory exhausted analyzing program. Historical data has been purged.\n\nThe process has reached its address space or heap limits.  Information about deleted objects, and most of the event history has been purged.  You may continue analysis with no loss of correctness.", new Long(1523)},
        {"OutOfMemory2", "Memory exhausted analyzing program. All possible data has been purged including: Events, CPU Utilization, Lock Order information, Profiles, Thread Snapshots, etc.\n\nThe process has reached its address space or heap limits.  While you may attempt to continue from this error with the reduced data, it is recommended that you press Help for suggested actions.", new Long(1523)},
        {"ProtectedDir", "The directory is protected: %s", new Long(1508)},
        {"ProtectedFile", "The file is protected: %s", new Long(1509)},
        {"ProtectedOrMissingFile", "The file is protected or missing: %s", new Long(1509)},
        {"ReqTemplateParam", "Specify the required parameter: %s", new Long(-1)},
        {"RuleFileError", "There is an error in rule file %s at line %s.%s", new Long(1525)},
        {"InvalidParameter", "Invalid parameter value: %s: %s", new Long(-1)},
        {"UnknownFile", "Unknown file: %s", new Long(1502)},
        {"UnknownProg", "Unknown program file: %s", new Long(1507)},
        {"UnknownWD", "Unknown working directory: %s", new Long(1500)},
        {"UnknownD", "Unknown directory: %s", new Long(161)},
        {"SourceNotFound", "Cannot find source file: %s. Check the source directory list.", new Long(-1)},
        {"SourceUnreadable", "Cannot read from source file: %s", new Long(-1)},
        {"ProcessCommError", "Cannot communicate with process.", new Long(1510)},
        {"BrokenConnection", "The connection to the process was broken unexpectedly.", new Long(1510)},
        {"InvalidPid", "Invalid process id: %s", new Long(-1)},
        {"OutOfScope", "The requested data is no longer available.", new Long(-1)},
        {"NoFilenamesInStack", "Cannot display source.  Unable to find any filenames in this event's stack.", new Long(1527)},
        {"AddressHasNoSource", "Cannot display source.  The address has no associated source line information.", new Long(149)},
        {"UnfoundFilenameInStack", "Cannot display source.  Unable to find the file %s in this event's stack.", new Long(1528)},
        {"UnableToOpenFilename", "Cannot display source.  Unable to open file %s.", new Long(1529)},
        {"NoSymbols", "No symbol information in file: %s", new Long(1511)},
        {"DebugFailed", "Unable to attach debugger to process.", new Long(1512)},
        {"DebugSetUid", "Debugger image has set-UID protection. Thread-specific commands may not work. See the Help for more details.", new Long(1530)},
        {"CannotRun", "Unable to run program: %s", new Long(-1)},
        {"TimeMapAlert", "There are no timestamps in the specified trace file.\n\nThis indicates that timestamps were not available when the file was generated.  The trace file may still be analyzed, however, all time-based information will be incorrect.", new Long(-1)},
        {"SnapShot", "Attach snapshot complete.", new Long(-1)},
        /*
         * These codes are for exception codes translate
         * the exception code to string.
         */
        {"class java.io.FileNotFoundException", "The specified file does not exist or is protected.", new Long(1502)},
        {"class java.io.IOException", "Failure during I/O operation.", new Long(1505)},
        {"class com.dec.vt.lib.FileNotFoundException", "The specified file does not exist.", new Long(1502)},
        {"class com.dec.vt.lib.IOException", "Failure during I/O operation.", new Long(1505)},
        {"class com.dec.vt.lib.SecurityException", "Permission failure when accessing file.", new Long(1509)},
        {"class com.dec.vt.lib.AckFailException", "Unable to acknowledge a synchronization request with the application being debugged.", new Long(-1)},
        {"class com.dec.vt.lib.BadValueException", "An unexpected internal error occurred.", new Long(1516)},
        {"class com.dec.vt.lib.BrokenConnectException", "Failure trying to communicate with another process.", new Long(1510)},
        {"class com.dec.vt.lib.LogFileException", "The trace file does not represent an entire application run.", new Long(1517)},
        {"class com.dec.vt.lib.NYIException", "", new Long(-1)},
        {"class com.dec.vt.lib.NoPermisssionException", "You do not have permission to access that file.", new Long(1509)},
        {"class com.dec.vt.lib.NoReadException", "Unable to read data collection options from application.", new Long(1518)},
        {"class com.dec.vt.lib.NoSuchObjectException", "The specified object does not exist.", new Long(1519)},
        {"class com.dec.vt.lib.NoSuchPidException", "The specified process id does not exist.", new Long(1520)},
        {"class com.dec.vt.lib.NoSymbolException", "Missing information about symbols.", new Long(1511)},
        {"class com.dec.vt.lib.NoSyncException", "Synchronization is not supported in this context.", new Long(-1)},
        {"class com.dec.vt.lib.NoWriteException", "Unable to change application process data collection options.", new Long(1521)},
        {"class com.dec.vt.lib.OutOfScopeException", "The requested data is no longer available.", new Long(1522)},
        {"class com.dec.vt.lib.VTException", "An unexpected internal error occurred.", new Long(1516)},
        {"class com.dec.vt.lib.ProcessException", "Failure attempting to connect to the specified program.", new Long(1515)},
        {"class com.dec.vt.lib.InvalidDataException", "", new Long(-1)},
        {"class com.dec.vt.lib.NotSuppException", "Cannot run statically linked applications.", new Long(1501)},
        /*
         * Warning dialogs
         */
        {"TakesEffectLater", "This change may not take effect until you run your program again.\n\nIt requires configuration changes that are not possible after the application starts running.", new Long(1524)},
        {"IncompleteFastForward", "A previous Fast Forward operation is still incomplete. \nThe application is not generating events for re-synchronization\n with Visual Threads.", new Long(153)},
        {"AppInitializing", "Fast forward operations not enabled. \nThe application is probably not yet initialized.", new Long(-1)},
        {"EditorEnvVar", "Environment variable for EDITOR or VT_CLIENT_EDITOR is invalid", new Long(111)},
        {"NoTerminal", "Unable to start editor in terminal window. Check the value of VT_TERMINAL.", new Long(112)},
        {"CannotStartEditor", "Error trying to start the requested editor using this command: %s", new Long(148)},
        {"CannotSetSource", "Error trying to update the list of source directories", new Long(-1)},
        {"PageNotData", "The page at address 0x%s cannot be displayed, it is not in a known data area of the program.", new Long(186)},
        {"NoObjectAccessProfiles", "Profiles are not available for individual objects. \nSelect a page for RAD access profiles.", new Long(187)},
        {"ErrFastForward", "Unable to initiate a Fast Forward operation. \nThe application may not be running.", new Long(-1)},
        {"ErrRestartFF", "Unable to restart analysis after a Fast Forward operation. \nThe application may have completed.", new Long(-1)},
        {"NeedPrintFile", "Specify an output file.", new Long(192)},
        {"NeedPrintCmd", "Specify a print command.", new Long(193)},
        {"PrintCmdError", "Error executing the print command: \"%s\":\n%s", new Long(-1)},
    
    };   
};
