/*
 * Connects a traced program to the EventDB by starting it or joining it, then runs a daemon thread
 * that reads its event channel and passes each line to m_db.accept. init must come before a new
 * run: it kills a program the tool started, closes the socket, waits briefly for the reader thread
 * and clears the database under its lock. start and attach both end in read, which records the
 * socket and reader so that init and terminate can undo them later. The reader drops event classes
 * cleared in m_classes, renumbers the rest, and acknowledges each dropped event itself so a
 * synchronized program is not left waiting.
 */
package com.dec.vt.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;

/**
 * The live program of a run: starts it with the name of its event channel (VT_CHANNEL, a port
 * on the loopback address) in its environment, or joins a running one by its process id, and
 * feeds the trace lines it writes to the EventDB's accept(). A program run outside the tool
 * publishes its events in <temp dir>/vt-<pid>.trace: a first line "# port N" names the port it
 * serves them on, and the rest records its run, which is all that is left once it has ended.
 * The event classes turned off leave out their events, and the events after them are numbered on.
 * A program started synchronized (VT_SYNC in its environment) waits at each event until the
 * analysis has taken it in: it reads an empty line, the acknowledgement, from its channel.
 */
final class ProcessControl
{
    /**
     * Receives every accepted line; init also locks it while clearing.
     */
    private final EventDB m_db;
    /** The program started by the last run, if any. */
    private Process m_child;
    /** The program whose events are read: started or attached. */
    private volatile ProcessHandle m_process;
    /**
     * The current channel; closing it in init makes the reader's readLine fail and so ends the
     * reader thread.
     */
    private Socket m_socket;
    private Thread m_reader;
    /** The event classes (ProcessEnableEvents) and whether the next program starts synchronized. */
    volatile int m_classes = 0xFFFF;
    /**
     * Read only by start, so a change affects the next program started, not the current one.
     */
    volatile boolean m_sync;
    /** The channel of a synchronized program, for its acknowledgements. */
    private volatile PrintWriter m_ack;

    ProcessControl(EventDB db)
    {
        m_db = db;
    }

    /** A missing file, or one that is not a program. */
    static void checkImage(String path) throws FileNotFoundException, NoSymbolException
    {
        File f = new File(path);
        if (!f.exists())
            throw new FileNotFoundException(path);
        // An existing directory or non-executable file is reported as having no symbols, not as
        // missing.
        if (f.isDirectory() || !f.canExecute())
            throw new NoSymbolException(path + " is not a program.");
    }

    static void checkDir(String dir) throws FileNotFoundException, SecurityException
    {
        File f = new File(dir);
        if (!f.isDirectory())
            throw new FileNotFoundException(dir);
        // This is java.lang.SecurityException, an unchecked exception, thrown for a directory the
        // tool cannot read.
        if (!f.canRead())
            throw new SecurityException(dir);
    }

    /** Ends the reading of the previous program (and the program, if the tool started it) and forgets its run. */
    void init()
    {
        // Only a program the tool started is killed; an attached one is left running and merely
        // disconnected.
        if (m_child != null)
            destroy(m_child.toHandle());
        m_child = null;
        m_process = null;
        try {
            if (m_socket != null)
                m_socket.close();
            // Waits up to 2 s, so that the reader's final killed record is accepted before the
            // clear below rather than after it.
            if (m_reader != null)
                m_reader.join(2000);
        } catch (Exception e) {
        }
        m_socket = null;
        m_reader = null;
        m_ack = null;
        // The lock keeps the clear from interleaving with other code that synchronizes on m_db.
        synchronized (m_db) {
            m_db.clear();
        }
    }

    /**
     * Starts the launch command, the program and its arguments (up to the first null) in dir,
     * with the environment's NAME=value entries added to the tool's, and waits until it connects.
     */
    void start(String launch, String image, String dir, String[] argv, String[] envp) throws VTException
    {
        ArrayList<String> command = new ArrayList<>();
        // Launch words come first so the program runs under them; for example, a launch of "nice
        // -n 5" gives nice -n 5 image args.
        if (launch != null && launch.trim().length() > 0)
            command.addAll(Arrays.asList(launch.trim().split("\\s+")));
        command.add(image);
        // Arguments stop at the first null, so {"a", null, "b"} passes only a.
        for (int i = 0; argv != null && i < argv.length && argv[i] != null; i++)
            command.add(argv[i]);
        ProcessBuilder pb = new ProcessBuilder(command).directory(new File(dir)).inheritIO();
        // Entries without '=', or starting with it, are skipped; the value is everything after the
        // first '=', so "A=b=c" sets A to b=c.
        for (int i = 0; envp != null && i < envp.length; i++)
            if (envp[i] != null && envp[i].indexOf('=') > 0)
                pb.environment().put(envp[i].substring(0, envp[i].indexOf('=')),
                                     envp[i].substring(envp[i].indexOf('=') + 1));
        // Port 0 picks a free port, the backlog of 1 suits the single connection expected, and the
        // socket is bound to the loopback address.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Set after the envp entries, so a VT_CHANNEL given in envp is overridden.
            pb.environment().put("VT_CHANNEL", String.valueOf(server.getLocalPort()));
            if (m_sync)
                pb.environment().put("VT_SYNC", "1");
            m_child = pb.start();
            m_process = m_child.toHandle();
            // The short timeout lets the loop notice a program that exits before connecting,
            // instead of blocking forever in accept.
            server.setSoTimeout(250);
            while (true) {
                try {
                    Socket s = server.accept();
                    // The writer flushes automatically, so each acknowledgement reaches the
                    // program at once.
                    m_ack = m_sync ? new PrintWriter(s.getOutputStream(), true) : null;
                    read(s);
                    // Returns as soon as the reader thread is running; events arrive afterwards on
                    // that thread. The server socket closes here, but the accepted socket stays
                    // open.
                    return;
                } catch (SocketTimeoutException e) {
                    if (!m_child.isAlive())
                        throw new ProcessException(image + " ended (status " + m_child.exitValue()
                                                   + ") before it connected.");
                }
            }
        } catch (java.io.IOException e) {
            throw new ProcessException("Cannot run " + image + ": " + e.getMessage());
        }
    }

    /**
     * Joins the running program pid. One that has ended leaves its record: that is read as a
     * snapshot of its run (NYIException).
     */
    void attach(int pid) throws VTException
    {
        // Any previous run is dropped first, even if the join below then fails.
        init();
        File f = new File(System.getProperty("java.io.tmpdir"), "vt-" + pid + ".trace");
        Optional<ProcessHandle> p = ProcessHandle.of(pid);
        // An absent pid and a dead one are treated alike.
        boolean alive = p.isPresent() && p.get().isAlive();
        // Without a trace file, a live pid is a process that publishes nothing, and a dead one is
        // unknown.
        if (!f.isFile()) {
            if (alive)
                throw new ProcessException("Process " + pid + " publishes no events.");
            throw new NoSuchPidException("No process " + pid + ".");
        }
        if (!alive) {
            // A record without its closing line still leaves the file open, so its events are read
            // anyway.
            try {
                m_db.FileOpen(f.getPath());
            } catch (LogFileException e) {
            }
            try {
                // Drains every event into the database; the end shows either as null or as an
                // EOFException.
                while (m_db.EventGetNext(0) != null)
                    ;
            } catch (EOFException e) {
            }
            throw new NYIException("Process " + pid + " has ended: its record gives a snapshot.");
        }
        try (BufferedReader in = new BufferedReader(new FileReader(f))) {
            // The first line must be "# port N"; a missing line or a bad number raises a
            // RuntimeException, which is caught below.
            int port = Integer.parseInt(in.readLine().substring("# port ".length()));
            m_process = p.get();
            read(new Socket(InetAddress.getLoopbackAddress(), port));
        } catch (java.io.IOException | RuntimeException e) {
            throw new ProcessException("Cannot join process " + pid + ": " + e);
        }
    }

    /** Ends the program; its channel then closes. */
    void terminate() throws ProcessException
    {
        ProcessHandle p = m_process;
        // Also refuses a program that has already exited.
        if (p == null || !p.isAlive())
            throw new ProcessException("No program is running.");
        destroy(p);
    }

    static void destroy(ProcessHandle p)
    {
        // Descendants go first, so children of a launch wrapper or of the program are asked to end
        // along with it.
        p.descendants().forEach(ProcessHandle::destroy);
        p.destroy();
    }

    /** Tells a synchronized program that the analysis has taken its event in. */
    void ack()
    {
        // Read once into a local because init may set m_ack to null from another thread.
        PrintWriter a = m_ack;
        if (a != null)
            a.println();
    }

    /**
     * Feeds the channel's lines to the EventDB, but for the events of the classes turned off: 0x40
     * thread.suspend and thread.resume, 0x20 once.*, 4 key.*, 0x1000 those on an object marked
     * system. A channel that closes without a closing record ends the run as killed.
     */
    private void read(Socket s) throws java.io.IOException
    {
        // Stored so that init can close it and so end the reader.
        m_socket = s;
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        // Start time for the microsecond timestamp of a synthetic killed record.
        long start = System.nanoTime();
        m_reader = new Thread("Event Channel") {
            public void run() {
                boolean closed = false;
                HashSet<String> system = new HashSet<>();
                // Counts the events dropped so far; each later event number is lowered by it, so
                // the numbering stays without gaps.
                long left = 0;
                try {
                    // Stops after the end record even if the channel stays open.
                    for (String line; !closed && (line = in.readLine()) != null; ) {
                        line = line.trim();
                        closed = line.startsWith("end");
                        String[] f = line.split("\\s+");
                        // Only lines of at least five fields that start with a digit are events:
                        // f[0] is the number, f[3] the event name and f[4] the object. Other
                        // lines, such as the end record, pass through unchanged.
                        if (f.length > 4 && Character.isDigit(f[0].charAt(0))) {
                            // Once any line about an object contains the word system, the object
                            // stays marked for the rest of the run, and that line is itself judged
                            // as a system event.
                            if (Arrays.asList(f).contains("system"))
                                system.add(f[4]);
                            int c = f[3].equals("thread.suspend") || f[3].equals("thread.resume") ? 0x40
                                : f[3].startsWith("once.") ? 0x20 : f[3].startsWith("key.") ? 4
                                : system.contains(f[4]) ? 0x1000 : 0;
                            // A class c of 0 always passes. Otherwise the event is dropped when
                            // its bit is cleared: with m_classes 0xFFDF, a once.init line gives c
                            // 0x20, is dropped, and left becomes 1.
                            if ((m_classes & c) != c) {
                                left++;
                                // Dropped events are acknowledged here because the database never
                                // sees them.
                                ack();
                                continue;
                            }
                            // Renumbers the event; with left at 1, a line "7 ..." is passed on as
                            // "6 ...".
                            line = (Long.parseLong(f[0]) - left) + line.substring(f[0].length());
                        }
                        m_db.accept(line);
                    }
                } catch (java.io.IOException | IOException | NumberFormatException e) {
                }
                try {
                    s.close();
                    // The synthetic end record carries the microseconds elapsed since read began.
                    if (!closed)
                        m_db.accept("end " + (System.nanoTime() - start) / 1000 + " killed 9");
                } catch (java.io.IOException | IOException e) {
                }
            }
        };
        // A daemon thread, so a stalled channel does not keep the JVM alive.
        m_reader.setDaemon(true);
        m_reader.start();
    }
}
