import java.io.File;

/// Applications state that is preserved between executions, and
// is not associated with an Debuggee or Trace file.
public final class GlobalState implements PropertyMgr {
    // ------------------------------------------------------------------
    // Private data
    // ------------------------------------------------------------------

    private static GlobalState pmInstance = new GlobalState();


    // The properties table
    SavedState m_savedState;

    private GlobalState() {
        // Initialize the .vtini path

        String arch = "";
        // On a non-Linux alpha the file is plain ".vtini"; elsewhere the suffix is added, for
        // example os.arch "amd64" on Linux gives ".vtini_amd64_Linux".
        String os = System.getProperty("os.name");
        String osarch = System.getProperty("os.arch");

        // Use a per-architecture file unless running on a non-Linux alpha
        if (os.startsWith("Linux") || ! osarch.startsWith("alpha"))
            arch = "_" + osarch + "_" + os;

        m_savedState = new SavedState(System.getProperty("user.home") 
			     + File.separatorChar + ".vtini" + arch);

        // Load the saved settings
        m_savedState.loadState();

        //  Make sure font preference is not garbage
        if (getint("FontSize") < 8 || getint("FontSize") > 36)
            set("FontSize", 12);

	if (getint("LinkColor") < 0)
	    set("LinkColor", 128);

        // if there is no "version" entry, do new defaults
        if (m_savedState.getProperty("Version") == null)
            setDefaults();
	
	set("Version", BasicUtils.getVersion());
    }

    public static GlobalState getInstance() {
	return pmInstance;
    }

    // Here are the "universal" Property accessing functions

    boolean getboolean(String name) {
        return m_savedState.getBooleanProperty(name, false);
    }

    void set(String name, boolean value) {
        m_savedState.put(name, value);
    }

    ///Get/Set int properties
    int getint(String name) {
        return m_savedState.getIntProperty(name, -1);
    }

    void set(String name, int value) {
        m_savedState.put(name, Integer.toString(value));
    }

    ///Get/Set string properties
    public String getString(String name) {
        return m_savedState.getProperty(name);
    }

    // A null value is stored as an empty string; use remove to
    // delete a property.
    public void set(String name, String value) {
        // A stored "" still counts as present for getString.
        if( value == null )
            value = "";
        m_savedState.put(name, value);
    }

    public void remove(String name) {
            m_savedState.remove(name);
    }

    ///Sets or defaults a bunch of values.
    public void setDefaults() {
	///Version #
        set("Version", System.getProperty("VERSION"));
        ///Trace file protocol data
        set("IsSynched", false);
        set("DoesTSE", true);
        set("DoesKey", false);
        set("DoesOnce", false);
	set("DoesLibc", false);
        ///DPITraceSession Data
        set("DiskSpace", 0);
        set("CallDepth", 10);
        set("UpdateInterval", 2);
        set("DebugGUIFlag", 0);
        set("ShowSystemEvents", false);
        ///Preference menu item defaults
        if (BasicUtils.isVMS()) {
            set("RunFile", "SYS$EXAMPLES:PHIL.EXE");
            set("ReplayFile", "SYS$EXAMPLES:PHIL.TRC");
        } else {
            set("RunFile", "/usr/examples/VisualThreads/phil");
            set("ReplayFile", "/usr/examples/VisualThreads/phil.trc");
	}
        set("FontSize", 12);
    }

    public void save() {
        m_savedState.saveState();
    }

    // Event class mask: all classes, minus those that are turned off
    public int GetEventClasses() {
        // All 16 bits start set, and each disabled option clears its bit. getboolean defaults to
        // false, so missing options are cleared too. With all four off: 0xFFFF & ~0x1064 = 0xEF9B.
        int result = 65535;

        if (!getboolean("DoesTSE")) {
            result &= ~0x40;
        }
        if (!getboolean("DoesOnce")) {
            result &= ~0x20;
        }
        if (!getboolean("DoesKey")) {
            result &= ~4;
        }
	if (!getboolean("DoesLibc")) {
            result &= ~0x1000;
        }
        return result;
    }
}
