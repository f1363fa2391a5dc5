/*
 * Shows help topics, identified by a long id, through one singleton frame that hands each request
 * to a HelpClient. In the normal application, display() lazily creates a client that starts a
 * separate help-server process and writes topic ids to that process's standard input. If starting
 * the process throws, it falls back to an in-process JavaHelp viewer shown in this frame. When run
 * through main, the instance marks itself as the server and uses the JavaHelp client directly, and
 * closing the window or quitting help then exits the JVM. m_isServer must be set before
 * initClient, because it picks both the client and the window that owns messages.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.Map;
import javax.swing.UIManager;

// VisualThreads help provider

public final class VTHelp extends Frame {

    private static final String UNIX_SYSTEM_HELP_FILE =
	BasicUtils.vtRoot() + "/lib/threads.hlp";
    private static final String VMS_SYSTEM_HELP_FILE = "DVT$DIR:THREADS.HLP";

    /**
     * Set to true only by main, which turns this process into the help viewer rather than the
     * application using it.
     */
    private boolean m_isServer = false;
    private HelpClient m_helpLib;
    /**
     * Created by the JavaHelpClient constructor and placed in the frame by initUI, so initUI must
     * run after the client exists or the frame stays empty.
     */
    private JHelp	m_javaHelp;

    static VTHelp m_VTHelpInstance;

    private VTHelp() {
    }

    synchronized static VTHelp getInstance() {
	if (m_VTHelpInstance == null) {
	    m_VTHelpInstance = new VTHelp();
	}
	return(m_VTHelpInstance);
    }

    /**
     * In the fallback path the frame has not been built yet, so it is laid out and shown here; in
     * server mode main does both after this call.
     */
    private void initClient() {
	if (m_isServer == true) { //  We're the help server - really just Swing help
	    m_helpLib = new JavaHelpClient();
	}
	else {	// Try to start help server as subprocess, but fall back to Swing
	    try {
		m_helpLib = new HelpServerClient();
	    } catch (Exception e) {
Debug.out.println("Failure starting HelpServerClient(), retrying as JavaHelpClient(): " + e);
		m_helpLib = new JavaHelpClient();
		initUI();
		show();
	    }
	}
    }

    /**
     * Messages are parented to this help frame in server mode, and to the application's control
     * panel otherwise.
     */
    private Component getParentWindow() {
	if (m_isServer == true) {
	    return this;
	}
	return ControlPanel.getInstance();
    }

    public void display(long helpTopic) {
	// The client is created on the first request, not at construction, so no help process starts
	// until help is asked for.
	if (m_helpLib == null) {
	    initClient();
	}
	if (m_helpLib == null) {
	    MessageHandler.getInstance().handleMessage(getParentWindow(), new Message(0, "NoHelp"));
	}
	else try {
	    m_helpLib.helpOn(helpTopic);
	} catch (Exception e) {
	    MessageHandler.getInstance().handleMessage(getParentWindow(),
					  new Message(0, "Error communicating with help viewer",
						      false), e);
	    // After a failed request the client is told to quit: a server client destroys its process
	    // so the next helpOn starts a fresh one, while the JavaHelp client exits only in server
	    // mode.
	    shutDown();
	}
    }

    public void shutDown() {
	if (m_helpLib != null) {
	    m_helpLib.helpQuit();
	}
    }

    public void initUI() {
	setFont(Util.getDefaultFont());

	setLayout(new BorderLayout());
	if (m_javaHelp != null)
	    add(m_javaHelp, BorderLayout.CENTER);

	setSize(700, 600);
	setTitle("VisualThreads Help");
	addWindowListener(new SymWindow(this));
	setLocation(300, 300);
	// Excluding the frame from application-modal blocking keeps help usable while a modal dialog
	// is open.
	setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    }

    /**
     * In server mode closing the window ends the process; otherwise the frame is only hidden, so
     * the singleton can be shown again by the next topic request.
     */
    static class SymWindow extends WindowAdapter {
	private VTHelp vtHelp;

	 public void windowClosing(WindowEvent event) {
	     if (vtHelp.m_isServer == true) {
		 System.exit(0);
	     }
	     vtHelp.setVisible(false);
	 }

	SymWindow(VTHelp vtHelp) {
	    this.vtHelp = vtHelp;
	}
    }

    public static void main(String[] args) {
	VTHelp vtHelpInstance = VTHelp.getInstance();
	Util.setMediaTrackerComponent(vtHelpInstance);
	new MessageHandler(vtHelpInstance.getLocale());
	// The flag must be set before initClient so the JavaHelp client is chosen and the help process
	// is not started recursively.
	vtHelpInstance.m_isServer = true;
	vtHelpInstance.initClient();
	vtHelpInstance.initUI();
	// Only the "server" argument, in any case, creates a HelpListener; without it the frame is
	// just shown.
	if (args.length >= 1 && args[0].equalsIgnoreCase("server")) {
	    new HelpListener();
	}
	vtHelpInstance.show();
    }

    class GPAHelpClient implements HelpClient {
	GPAHelp m_gpaHelp;

	public GPAHelpClient() {
	    // Use the HELPFILE property if it names an existing file, else the system help file
	    boolean useDefault = false;
	    String helpFile = System.getProperty("HELPFILE");
	    if (helpFile != null && !helpFile.equals("")) {
		File hf = new File(helpFile);
		if (!hf.exists()) {
		    useDefault = true;
		}
	    }
	    else {
		useDefault = true;
	    }
	    if (useDefault) {
		// A HELPFILE value naming a path that does not exist, or an empty or missing value, falls
		// back to the platform's system file, chosen by whether BasicUtils reports VMS.
		helpFile = BasicUtils.isVMS() ? VMS_SYSTEM_HELP_FILE : UNIX_SYSTEM_HELP_FILE;
	    }
Debug.out.println("help path is "+helpFile);
	    m_gpaHelp = new GPAHelp(VTHelp.this, helpFile);
	}

	public void helpOn(long helpTopic) {
	    m_gpaHelp.helpOn(helpTopic);
	}

	public void helpQuit() {
	    m_gpaHelp.helpQuit();
	}
    }

    class HelpServerClient implements HelpClient {
	Process	m_helpProc;
	DataOutputStream m_helpTopics;
	/**
	 * Counts startHelp calls since helpOn last reset it to zero, and tells checkForStartupErrors
	 * whether this request already started a process.
	 */
	int				m_retries;

	public String GetHelpServerCommand() {
	    if (BasicUtils.isVMS()) {
		return("dvt$dir:dxthreads_s.com -help_server");
	    }
	    return(BasicUtils.vtRoot() + "/bin/" + "VisualThreads" + " -help_server");
	}

	public void startHelp() throws IOException {
	    // Incremented before exec, so a failed start still counts as an attempt.
	    m_retries++;
	    try {
		m_helpProc = Runtime.getRuntime().exec(GetHelpServerCommand());
		m_helpTopics = new DataOutputStream(m_helpProc.getOutputStream());
		MessageHandler.getInstance().handleMessage(getParentWindow(), new Message(2,
										"Please wait while the Help Viewer initializes.\nThis may take 30 seconds or more.",
										false));
	    } catch (IOException e) {
		MessageHandler.getInstance().handleMessage(getParentWindow(),
					      new Message(0, "Unable to start help viewer",
							  false), e);
		throw e;
	    }
	}

	public HelpServerClient() throws IOException {
	    startHelp();
	}

	/**
	 * Reads only the bytes available right now, so it does not block on a live process; returns
	 * them plus a newline, or "" when nothing is available or reading fails.
	 */
	String readMessages(InputStream is) {
	    try {
		int byteCount;
		byteCount = is.available();
Debug.out.println("Bytes: "+byteCount);
		if (byteCount > 0) {
		    byte[] msgBuf;
		    msgBuf = new byte[byteCount];
		    is.read(msgBuf);
Debug.out.println("Msg: '"+new String(msgBuf)+"'");
		    return new String(msgBuf) + "\n";
		}
	    } catch (Exception ee) {
	    }
	    return "";
	}

	/**
	 * With m_retries at zero, the failure hit a process started by an earlier request, so it is
	 * discarded and false tells the caller to restart it. Otherwise this request's own fresh
	 * process failed, so its pending stdout and stderr text is shown and true ends the request.
	 */
	boolean checkForStartupErrors(Exception e) {
	    String msg;
	    if (m_retries == 0) {
		Debug.out.println("Failure requesting help: " + e + " -- reseting help viewer");
		m_helpProc.destroy();
		m_helpProc = null;
		return false;
	    }
	    msg = readMessages(m_helpProc.getInputStream());
	    msg += readMessages(m_helpProc.getErrorStream());
	    MessageHandler.getInstance().handleMessage(getParentWindow(),
				new Message(0, "Unable to communicate with help viewer:\n" + msg,
					    false), e);
	    m_helpProc.destroy();
	    m_helpProc = null;
	    return true;
	}

	/**
	 * Trace for a dead old process: the write fails, retries is 0 so the process is dropped,
	 * startHelp makes retries 1, and a second write is tried; if that fails too, the error is
	 * reported instead of retried again.
	 */
	public void helpOn(long helpTopic) throws IOException {
	    m_retries = 0;
	    if (m_helpProc == null) {
		startHelp();
	    }
	    try {
		// The topic is sent as 8 bytes, and the flush makes the server see it at once rather than
		// when the buffer fills.
		m_helpTopics.writeLong(helpTopic);
		m_helpTopics.flush();
	    } catch (Exception e) {
		if (checkForStartupErrors(e) == true) {
		    return;
		}
		startHelp();
		try {
		    m_helpTopics.writeLong(helpTopic);
		    m_helpTopics.flush();
		} catch (IOException ee) {
		    if (checkForStartupErrors(ee) == false) {
			throw ee;
		    }
		}
	    }
	}

	public void helpQuit() {
	    try {
		m_helpProc.destroy();
		m_helpProc = null;
	    } catch (Exception e) {
Debug.out.println("HelpServerClient.helpQuit got an error: "+e);
	    }
	}
    }    

    class JavaHelpClient implements HelpClient {
	private HelpSet		m_helpSet;

	public void initializeLook () {
	    try {   // Motif L&F with the application's table colors
		UIManager.setLookAndFeel ("com.sun.java.swing.plaf.motif.MotifLookAndFeel");   
		UIManager.getDefaults().put("Tree.background", ColorDatabase.getTableBackground());
		UIManager.getDefaults().put("Tree.foreground", ColorDatabase.getTableForeground());
		UIManager.getDefaults().put("Tree.textBackground", ColorDatabase.getTableBackground());
		UIManager.getDefaults().put("Tree.textForeground", ColorDatabase.getTableForeground());
		UIManager.getDefaults().put("Tree.selectionForeground", ColorDatabase.getTableForeground());
		UIManager.getDefaults().put("Tree.selectionBackground", ColorDatabase.getTableHighLight());
		UIManager.getDefaults().put("Tree.font", Util.getDefaultFont());
		UIManager.getDefaults().put("ScrollBar.track", ColorDatabase.getTableHighLight());
		UIManager.getDefaults().put("SplitPane.dividerSize", new Integer(10));
		
	    } catch (Exception e) {
		Debug.out.println ("Unable to load Motif Look & Feel");
	    }
	}

	public JavaHelpClient() {
	    // m_javaHelp lives on the outer frame, so the look and help set are set up only for the
	    // first client that finds it unset.
	    if (m_javaHelp == null) {
		initializeLook();
		try {
		    // The help set is loaded from the classpath; a failure is reported as NoHelp and
		    // leaves m_helpSet null.
		    URL helpURL = ClassLoader.getSystemResource("vthelp/threads.hs");
		    m_helpSet = new HelpSet(null, helpURL);
		} catch (Exception e) {
		    MessageHandler.getInstance().handleMessage(getParentWindow(), new Message(0, "NoHelp"), e);
		}
		if (m_helpSet != null) {
		    m_javaHelp = new javax.help.JHelp(m_helpSet);
		}
	    }

	}

	public void helpOn(long helpTopic) {
	    // The numeric id is mapped to a help map name; an id with no name is reported in hex, so
	    // 26 is shown as 0x1a.
	    String topic = VTHelpDefs.GetName(helpTopic);
	    if (topic == null) {
		MessageHandler.getInstance().handleMessage(getParentWindow(),
					  new Message(0, "Unable to find help topic for id: 0x" +
						      Long.toHexString(helpTopic), false));
		return;
	    }
	    try {
		m_javaHelp.setCurrentID(Map.ID.create(topic, m_helpSet));
		// In server mode main has already shown the frame, so only the application path makes it
		// visible here.
		if (m_isServer == false) {    // Show the help frame
		    VTHelp.getInstance().setVisible(true);
		}
		// Raises whatever window holds the JHelp component; if it has none there is nothing to
		// raise.
		Window f = Util.getParentFrame(m_javaHelp);
		if (f == null) {
		    return;
		}
		f.toFront();
	    } catch (Exception e) {
		MessageHandler.getInstance().handleMessage(getParentWindow(),
					      new Message(0, "Unable to open help topic: " + topic, false), e);
	    }
	}

	public void helpQuit() {
	    // Outside server mode quitting leaves the in-process viewer as is.
	    if (m_isServer) {
		System.exit(0);
	    }
	}
    }

    protected interface HelpClient {

	public void helpOn(long helpTopic) throws IOException;

	public void helpQuit();
    }
}
