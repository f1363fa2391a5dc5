/*
 * Keeps the state of a traced multithreaded run, replayed from a file or arriving live. accept()
 * parses each line into an Ev, or the closing record into an Integer status, and queues it;
 * EventGetNext takes one item at a time, and apply() updates the Obj records, lock ownership,
 * waits, thread states, statistics, profile buckets and per-thread state history from it. Every
 * public query reads only that applied state while holding this object's lock, so it never sees
 * half an event. Each applied event's number comes from RuleCheck, which may also hand
 * EventGetNext events of its own ahead of the queue. Once the status is taken the run stays ended
 * until clear() starts over.
 */
package com.dec.vt.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The event database. Trace lines (see "Trace format" in the README) come in through accept(),
 * which parses and queues them; EventGetNext applies the next queued event to the state of the
 * run, and every query answers from the events applied so far.
 */
public class EventDB
{
    /** Thread states: base states, and the flags added to them. */
    static final int RUNNING = 1, WAITING = 2, READY = 3, TERMINATED = 5,
        DEADLOCKED = 0x10, LOCK_BLOCKED = 0x20, SUSPENDED = 0x40;

    /** The object types events name, their names and their statistic masks. */
    private static final int[] TYPES = {20, 18, 22, 19, 21};
    /**
     * TYPE_NAMES, TYPE_PLURALS and TYPE_MASKS run parallel to TYPES, so index(type) picks the
     * matching entry of each: type 20 is "Thread" with mask 128 and type 21 is "Key" with mask
     * 4096.
     */
    private static final String[] TYPE_NAMES = {"Thread", "Mutex", "Read-Write Lock", "Condition Variable", "Key"};
    private static final String[] TYPE_PLURALS = {"Threads", "Mutexes", "Read-Write Locks", "Condition Variables", "Keys"};
    private static final long[] TYPE_MASKS = {128, 256, 512, 1024, 4096};

    /** The statistics, by index; flags are the type masks they apply to, 8 profiled, 0x20 threshold. */
    private static final int CPU = 0, LOCKS = 1, BLOCKS = 2, HELD = 3, BLOCKED = 4, PCT_BLOCKED = 5,
        RATE = 6, WAITS = 7, SIGNALS = 8, WAITED = 9;
    /**
     * One entry more than the index constants: index 10, "Number of waiters, max", is reached
     * through statValue's default branch. The names double as the keys stat() looks up and as the
     * m_statName of profile buckets.
     */
    private static final String[] STAT_NAMES = {"CPU Time", "Number of locks", "Number of blocks",
        "Time held", "Time blocked", "Percent time blocked", "Lock rate", "Number of waits",
        "Number of signals", "Time waiting", "Number of waiters, max"};
    private static final String[] STAT_DESCS = {
        "Seconds the thread has been running.",
        "Times the object was locked, or the thread locked an object.",
        "Times a thread blocked on the object, or the thread blocked on a lock.",
        "Seconds the object has been locked.",
        "Seconds threads spent blocked on the object, or the thread spent blocked on locks.",
        "Percent of its life the thread spent blocked on locks.",
        "Locks per second over the averaging interval.",
        "Waits on the condition variable, or by the thread.",
        "Signals and broadcasts of the condition variable.",
        "Seconds threads spent waiting on the condition variable, or the thread spent waiting.",
        "Largest number of threads blocked or waiting on the object at once."};
    /**
     * -6 values are stored in tens of microseconds and scaled() divides them by 100000 to give
     * seconds; -5 values are hundredths, so 2500 reads as 25.0; 4 and 5 pass through scaled()
     * unchanged.
     */
    private static final byte[] STAT_TYPES = {-6, 4, 4, -6, -6, -5, -5, 4, 4, -6, 5};
    /**
     * Equal to the TYPE_MASKS of thread, mutex, read-write lock and condition variable; keys
     * (4096) have no statistics.
     */
    private static final long T = 128, M = 256, L = 512, C = 1024;
    /**
     * Bit 8 marks the four statistics apply() feeds into profiles (LOCKS, BLOCKS, HELD, BLOCKED),
     * and profile(String, long) refuses any other: "Lock rate" has T | M | L, so threads, mutexes
     * and read-write locks show it, but it has no profile.
     */
    private static final long[] STAT_FLAGS = {T, T | M | L | 8, T | M | L | 8, M | L | 8, T | M | L | 8,
        T | 0x20, T | M | L, T | C, C, T | C, M | L | C};
    /**
     * ObjectGetStatisticHelpID returns this one id for every known statistic name.
     */
    private static final long STAT_HELP_ID = 579L;
    /**
     * Only RATE is averaged by default, over 1000000 microseconds; prune and statValue also use
     * that value whenever RATE's interval is 0 or less.
     */
    private long[] m_intervals = {0, 0, 0, 0, 0, 0, 1000000, 0, 0, 0, 0};
    /**
     * Stored and handed out only; no code here compares a statistic with them. At the ×100000
     * scale, the PCT_BLOCKED default 5000000 reads as 50.
     */
    private long[] m_thresholds = {0, 0, 0, 0, 0, 5000000, 0, 0, 0, 0, 0};

    /** An object of the run, with its state and statistics. */
    static final class Obj
    {
        /**
         * The type the event's type:id gave; it may lie outside TYPES, in which case typeMask
         * gives 0 and the object has no statistics.
         */
        byte m_type;
        /**
         * m_seq is the id within its type; m_created and m_createdTime are the number and time of
         * the first event that mentioned it; m_creator is the id of the thread that reported that
         * event, 0 when the object is that thread; m_lastEvent is the latest event that named it.
         */
        long m_seq, m_created, m_createdTime, m_creator, m_lastEvent;
        /**
         * The other party of the last event: the object for a thread, the thread for an object;
         * relations() reports it as relation 128.
         */
        Obj m_lastOther;
        /**
         * m_deleted is set by destroy and delete events and never cleared; m_system, once set by a
         * system field, stays set.
         */
        boolean m_deleted, m_system;
        String m_name = "", m_varName = "", m_info = "";
        /**
         * m_startAddr comes from a thread's start= field; 0 when none was given.
         */
        long m_varAddr, m_startAddr;
        // locks and condition variables: {event, time} of each relation
        long m_owner;
        /**
         * Each is {event number, time}: of the writer's lock for m_ownerAt, of the last
         * cond.wait.start naming m_mutex for m_mutexAt.
         */
        long[] m_ownerAt, m_mutexAt;
        /**
         * Keyed by thread id, in insertion order: m_readers holds each reader's lock {event,
         * time}, m_waiters the {event, time} of each thread's block or wait.
         */
        LinkedHashMap<Long, long[]> m_readers = new LinkedHashMap<>(), m_waiters = new LinkedHashMap<>();
        /**
         * The mutex the last cond.wait.start named with with=; cond.wait.end takes it again when
         * its own event names none.
         */
        Obj m_mutex;
        /**
         * Time the object went from free to locked; -1 while no writer and no reader holds it.
         */
        long m_lockedSince = -1;
        // threads
        int m_state = READY;
        /**
         * m_since is the time of the last flush, where the open period starts; m_endTime is the
         * exit time, -1 while the thread lives.
         */
        long m_since, m_endTime = -1;
        /**
         * m_waitWriter tells reaches() whether the blocked thread also waits for the lock's
         * readers, as a writer does.
         */
        boolean m_suspended, m_deadlocked, m_waitWriter;
        /**
         * The lock or condition variable the thread is blocked or waiting on; null otherwise.
         * endWait clears it but leaves m_waitAt.
         */
        Obj m_waitOn;
        /**
         * {event, time} of the thread's last block or wait; apply reads it to relate a later lock
         * or cond.wait.end back to it.
         */
        long[] m_waitAt;
        /**
         * Parallel arrays holding the event numbers, in ascending order, at which the state code
         * changed, and the new code; m_nhist entries are used, starting from 4 slots that double
         * when full.
         */
        long[] m_histEv = new long[4];
        int[] m_histState = new int[4];
        int m_nhist;
        // statistics: counts, and accumulated microseconds
        long m_locks, m_blocks, m_waits, m_signals, m_maxWaiters, m_cpu, m_held, m_blocked, m_waited;
        /**
         * Lock times inside the RATE interval, oldest first; prune drops the older ones.
         */
        ArrayDeque<Long> m_lockTimes = new ArrayDeque<>();
    }

    /** A parsed trace line. */
    static final class Ev
    {
        /**
         * apply replaces m_eventNum with RuleCheck's number before anything records it.
         */
        EventData m_data = new EventData();
        Location[] m_stack;
        Location m_start;
        String[] m_args;
        /**
         * Parallel to m_args: 15 for a bare "arg", otherwise the number after "arg".
         */
        int[] m_argTypes;
        /**
         * Stays empty when apply finds no related event; otherwise [0] is this event's own number
         * and the rest follow.
         */
        long[] m_related = new long[0];
        /**
         * {type, id} from a with= field: the mutex of a condition wait or wake, or the thread a
         * signal wakes.
         */
        long[] m_with;
        String m_name, m_info, m_varName;
        long m_varAddr;
        boolean m_system;
    }

    /**
     * Filled by accept under the lock and drained by EventGetNext outside it: Ev items, then at
     * most one Integer end status.
     */
    private final LinkedBlockingQueue<Object> m_queue = new LinkedBlockingQueue<>();
    /**
     * The parsed number of the last accepted event; 0 before the first, so any first number is
     * accepted.
     */
    private long m_lastParsed;
    /**
     * m_closed: a closing record has been parsed, and only blank and comment lines may follow.
     * m_ended: EventGetNext has taken the status.
     */
    private boolean m_closed, m_ended;
    /** While logging is on, each line read is copied here. */
    private Writer m_log;
    /**
     * Every recorded event in order; event() finds one by its offset from the first event's
     * number.
     */
    private ArrayList<Ev> m_events = new ArrayList<>();
    /** The enabled rules, checked after each event. */
    private final RuleCheck m_rules = new RuleCheck();
    /**
     * Type, then id, then Obj; the TreeMap keeps ids ascending, so ObjectGetAll and
     * WarpGetThreadState list by id.
     */
    private HashMap<Integer, TreeMap<Long, Obj>> m_objects = new HashMap<>();
    /**
     * Address to the best Location seen for it; symbol() decides which one wins.
     */
    private Hashtable<Long, Location> m_symbols = new Hashtable<>();
    /**
     * Key "stat address type id"; buckets are filled for every object type, and m_profileMask
     * filters them only when read.
     */
    private HashMap<String, ProfileBucket> m_profile = new HashMap<>();
    /**
     * Bytes per page for ProfileGetByObject: page 0x10000 covers variables from 0x10000 to
     * 0x11FFF.
     */
    private static final long PAGE = 8192;
    /**
     * 0xFFFF includes every TYPE_MASKS bit, so every type is profiled until ProfileEnable narrows
     * it.
     */
    private long m_profileMask = 0xFFFF;
    /**
     * The time of the last applied event; open periods are measured up to it, not to the clock, so
     * a replay gives the same numbers as the live run.
     */
    private long m_now;
    private int m_status;
    private String m_image, m_workingDir, m_launchCommand;
    private final ProcessControl m_process = new ProcessControl(this);
    private final Instrumenter m_inst = new Instrumenter();

    /**
     * A local event database. host names the analysis host: only the local one (null) exists.
     */
    public EventDB(String host, String user, String eventDBFile, RemoteExec remoteExec, String version)
        throws NotSuppException
    {
        // Only host is checked; the other arguments are not used here.
        if (host != null)
            throw new NotSuppException("Remote hosts are not supported: " + host);
    }

    // ----------------------------------------------------------------------------------------
    // Reading events

    /**
     * Parses one trace line and queues its event: the one way events come in. A closing record
     * queues the run's end status (1 exit, 2 killed). Blank lines and '#' comments are skipped.
     */
    synchronized void accept(String line) throws IOException
    {
        // Trimmed before the test, so "   # note" is skipped as well.
        String s = line.trim();
        if (s.length() == 0 || s.startsWith("#"))
            return;
        // After the closing record only blank and comment lines may come.
        if (m_closed)
            throw new IOException("a line after the closing record");
        // Fields are split on whitespace, so values holding spaces or other separators must arrive
        // %-escaped for text() to decode.
        String[] f = s.split("\\s+");
        try {
            if (f[0].equals("end")) {
                // Valid closing records look like "end 5000 exit 0" or "end 5000 killed"; anything
                // else in that place is rejected.
                if (f.length < 3 || f.length > 4 || !f[2].equals("exit") && !f[2].equals("killed"))
                    throw new IOException("the closing record is: end time exit|killed [code]");
                // The time and exit code are parsed only to validate them; neither is kept.
                number(f[1]);
                if (f.length == 4)
                    Integer.parseInt(f[3]);
                m_closed = true;
                // Logged before the log is closed, so a written trace file ends with its closing
                // record and replays as a finished run.
                log(line);
                OutputFileClose();
                // 1 for exit, 2 for killed; EventGetNext turns this into the end of the run after
                // every queued event.
                m_queue.add(Integer.valueOf(f[2].equals("exit") ? 1 : 2));
                return;
            }
            // Five fixed fields come first, e.g. "12 4000 1 mutex.lock 18:3 at=main,a.c,10,0x400":
            // event 12 at time 4000, thread 1 locks mutex 3 inside main.
            if (f.length < 5)
                throw new IOException("an event is: number time thread name type:id [fields]");
            Ev ev = new Ev();
            EventData d = ev.m_data;
            d.m_eventNum = number(f[0]);
            // Numbers must follow on without gaps: after 41 only 42 is accepted; event() depends
            // on that.
            if (m_lastParsed != 0 && d.m_eventNum != m_lastParsed + 1)
                throw new IOException("event " + d.m_eventNum + " does not follow " + m_lastParsed);
            d.m_time = number(f[1]);
            d.m_thread = number(f[2]);
            d.m_eventName = f[3];
            long[] ref = ref(f[4]);
            d.m_objectType = (int) ref[0];
            d.m_object = ref[1];
            // number() accepts 0, but thread ids start at 1, as ref() requires of object ids.
            if (d.m_thread < 1)
                throw new NumberFormatException("thread " + f[2]);
            ArrayList<Location> stack = new ArrayList<>();
            ArrayList<String> args = new ArrayList<>();
            ArrayList<Integer> argTypes = new ArrayList<>();
            // For a token without '=', eq is -1, so k and v both hold the whole token.
            for (int i = 5; i < f.length; i++) {
                int eq = f[i].indexOf('=');
                String k = eq < 0 ? f[i] : f[i].substring(0, eq), v = f[i].substring(eq + 1);
                // Only a bare "system" sets the flag; "system=x" falls through to the
                // unknown-field error.
                if (k.equals("system") && eq < 0)
                    ev.m_system = true;
                else if (k.equals("at"))
                    stack.add(frame(v));
                else if (k.equals("start"))
                    ev.m_start = frame(v);
                else if (k.equals("name"))
                    ev.m_name = text(v);
                else if (k.equals("info"))
                    ev.m_info = text(v);
                else if (k.equals("with"))
                    ev.m_with = ref(v);
                else if (k.equals("var")) {
                    // The -1 limit keeps empty trailing parts: "var=buf," gives an empty address,
                    // which hex() reads as 0.
                    String[] p = v.split(",", -1);
                    ev.m_varName = text(p[0]);
                    ev.m_varAddr = p.length > 1 ? hex(p[1]) : 0;
                } else if (k.startsWith("arg") && eq > 0) {
                    // "arg=x" is a text argument of type 15; "arg20=x" has type 20, which
                    // EventGetStringArgByType(event, 20) finds.
                    argTypes.add(k.length() == 3 ? 15 : Integer.parseInt(k.substring(3)));
                    args.add(text(v));
                } else
                    throw new IOException("unknown field " + f[i]);
            }
            ev.m_stack = stack.toArray(new Location[0]);
            ev.m_args = args.toArray(new String[0]);
            ev.m_argTypes = new int[argTypes.size()];
            for (int i = 0; i < ev.m_argTypes.length; i++)
                ev.m_argTypes[i] = argTypes.get(i);
            // Advanced only after the whole line parses, so a rejected line leaves the expected
            // next number unchanged.
            m_lastParsed = d.m_eventNum;
            // Logged before queuing, so the trace file holds every event in the order it is
            // applied.
            log(line);
            m_queue.add(ev);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            // A bad number, a type:id without ':', a frame with the wrong number of parts or a
            // cut-off %XX all end up here as one IOException.
            throw new IOException("bad number or field (" + e.getMessage() + ")");
        }
    }

    /** Copies a line to the trace file while logging is on. */
    private void log(String line) throws IOException
    {
        try {
            // Copies nothing while no output file is open.
            if (m_log != null)
                m_log.write(line + "\n");
        } catch (java.io.IOException e) {
            throw new IOException("Cannot write the trace file: " + e.getMessage());
        }
    }

    private static long number(String s)
    {
        // Negative values are refused: "-5" throws NumberFormatException, which accept turns into
        // its IOException.
        long n = Long.parseLong(s);
        if (n < 0)
            throw new NumberFormatException(s);
        return n;
    }

    private static long hex(String s)
    {
        // The 0x prefix is optional; "" and a bare "0x" give 0.
        if (s.startsWith("0x"))
            s = s.substring(2);
        // Unsigned parsing lets "ffffffffffffffff" fit, as a negative long.
        return s.length() == 0 ? 0 : Long.parseUnsignedLong(s, 16);
    }

    /** "type:id", an object reference. */
    private static long[] ref(String s)
    {
        // "18:3" gives {18, 3}; a missing ':' makes substring(0, -1) throw.
        int c = s.indexOf(':');
        int type = Integer.parseInt(s.substring(0, c));
        long id = number(s.substring(c + 1));
        // The type must fit in a byte, as Obj.m_type does, and ids start at 1: "18:0" is rejected.
        if (type != (byte) type || id < 1)
            throw new NumberFormatException(s);
        return new long[] {type, id};
    }

    /** "function,file,line,address", a stack frame; empty parts are unknown. */
    private static Location frame(String s)
    {
        // Exactly four comma-separated parts, empty ones kept by the -1 limit: "main,a.c,,0x400"
        // has an unknown line.
        String[] p = s.split(",", -1);
        if (p.length != 4)
            throw new NumberFormatException("frame " + s);
        // An empty line number becomes -1 and an empty address 0.
        return new Location(text(p[0]), text(p[1]), p[2].length() == 0 ? -1 : Integer.parseInt(p[2]), hex(p[3]));
    }

    /** Decodes %XX escapes (space, comma, percent ...). */
    private static String text(String s)
    {
        // Lines without '%' are returned as they are, with no copy.
        if (s.indexOf('%') < 0)
            return s;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '%') {
                // Each '%' takes the next two characters as a hex code: "a%2Cb" gives "a,b"; a '%'
                // with fewer than two characters after it throws IndexOutOfBoundsException.
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else
                b.append(s.charAt(i));
        }
        return b.toString();
    }

    /** Forgets the run: events, objects, profiles and the end status. */
    void clear()
    {
        // Clears what accept and apply fill; m_log, m_image, m_profileMask, the intervals and the
        // thresholds are kept.
        m_queue.clear();
        m_lastParsed = 0;
        m_closed = m_ended = false;
        m_events = new ArrayList<>();
        m_objects = new HashMap<>();
        m_symbols = new Hashtable<>();
        m_profile = new HashMap<>();
        m_now = 0;
        m_status = 0;
        m_rules.reset();
    }

    /**
     * Opens a trace file for replay: every line is checked now and queued, and the events are
     * then applied one by one by EventGetNext. Without a closing record the file stays open and
     * its replay ends as a terminated run.
     */
    public synchronized void FileOpen(String logFile)
        throws FileNotFoundException, SecurityException, IOException, LogFileException
    {
        // Checks run in this order, so a missing file reports FileNotFoundException and never
        // SecurityException.
        File file = new File(logFile);
        if (!file.exists())
            throw new FileNotFoundException(logFile);
        if (!file.canRead())
            throw new SecurityException(logFile);
        if (file.isDirectory())
            throw new IOException(logFile + " is a directory");
        // Closing any output file first keeps the replayed lines from being copied into it, since
        // accept writes only while m_log is open.
        OutputFileClose();
        clear();
        int n = 0;
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            // n counts every line, blanks and comments included, so an error reads e.g.
            // "run.trace:12: event 12 does not follow 10".
            for (String line; (line = in.readLine()) != null; ) {
                n++;
                accept(line);
            }
        } catch (IOException e) {
            // On a bad line nothing of the file stays queued, not even the lines before it.
            clear();
            throw new IOException(logFile + ":" + n + ": " + e.getMessage());
        } catch (java.io.IOException e) {
            clear();
            throw new IOException(logFile + ": " + e.getMessage());
        }
        // The 0 status ends the replay after its last event; it is queued before the exception, so
        // the caller can still replay what was read.
        if (!m_closed) {
            m_queue.add(Integer.valueOf(0));
            throw new LogFileException(logFile + " has no closing record");
        }
    }

    /**
     * The next event, applied to the run's state; null when none comes within timeout
     * milliseconds (0: do not wait); EOFException once the run has ended.
     */
    public EventData EventGetNext(long timeout) throws EOFException, IOException
    {
        synchronized (this) {
            // Once ended, every call throws at once, until clear() resets m_ended.
            if (m_ended)
                throw new EOFException("The run has ended.");
            // An event from RuleCheck goes ahead of the queue; it is recorded so queries can find
            // it, but apply() does not run for it.
            Ev a = m_rules.next();
            if (a != null) {
                m_events.add(a);
                return a.m_data;
            }
        }
        Object o;
        try {
            // Waiting outside the lock matters: accept is synchronized, so holding the lock here
            // would keep new lines from being queued during the wait.
            o = timeout > 0 ? m_queue.poll(timeout, TimeUnit.MILLISECONDS) : m_queue.poll();
        } catch (InterruptedException e) {
            // A pause cuts the wait short; the flag is not set again, or every later wait would end at once.
            return null;
        }
        if (o == null)
            return null;
        synchronized (this) {
            // The status is kept for ProcessGetStatus and the run is marked ended, so this call
            // and all later ones throw.
            if (o instanceof Integer) {
                m_status = ((Integer) o).intValue();
                m_ended = true;
                throw new EOFException("The run has ended.");
            }
            // ack() follows apply, so anything ProcessControl releases on it sees the event
            // already in the state.
            apply((Ev) o);
            m_process.ack();
            return ((Ev) o).m_data;
        }
    }

    // ----------------------------------------------------------------------------------------
    // Applying events

    private TreeMap<Long, Obj> objects(int type)
    {
        // Creates the type's map on first use, so a type with no objects yields an empty map and
        // never null.
        TreeMap<Long, Obj> m = m_objects.get(type);
        if (m == null)
            m_objects.put(type, m = new TreeMap<>());
        return m;
    }

    private Obj find(int type, long seq)
    {
        // Unlike objects(), creates nothing; null for an unknown type or id.
        TreeMap<Long, Obj> m = m_objects.get(type);
        return m == null ? null : m.get(seq);
    }

    private Obj lookup(ObjectData key) throws NoSuchObjectException
    {
        // A null key and an unknown object both give NoSuchObjectException.
        Obj o = key == null ? null : find(key.m_type, key.m_seqNum);
        if (o == null)
            throw new NoSuchObjectException(key == null ? "No object" : "No object " + key.m_type + ":" + key.m_seqNum);
        return o;
    }

    /** The object, made at its first mention. */
    private Obj obj(int type, long seq, EventData d)
    {
        Obj o = objects(type).get(seq);
        if (o == null) {
            o = new Obj();
            o.m_type = (byte) type;
            o.m_seq = seq;
            o.m_created = d.m_eventNum;
            // m_since starts at the first mention too, so a thread's time is counted from the
            // first event that names it, in the default READY state.
            o.m_createdTime = o.m_since = d.m_time;
            objects(type).put(seq, o);
        }
        return o;
    }

    Ev event(long eventNum)
    {
        if (m_events.isEmpty())
            return null;
        // Relies on consecutive numbers: with the first event at 5, event 8 is at index 3; 4 or
        // anything past the last gives null.
        long i = eventNum - m_events.get(0).m_data.m_eventNum;
        return i >= 0 && i < m_events.size() ? m_events.get((int) i) : null;
    }

    private Ev ev(long eventNum) throws OutOfScopeException
    {
        Ev e = event(eventNum);
        if (e == null)
            throw new OutOfScopeException("Event " + eventNum + " has not been read.");
        return e;
    }

    private static long[] at(EventData d)
    {
        return new long[] {d.m_eventNum, d.m_time};
    }

    private void symbol(Location l)
    {
        // Address 0 is never stored; a location with source replaces any entry, while one without
        // only fills an empty slot.
        if (l.m_address != 0 && (l.hasSource() || !m_symbols.containsKey(l.m_address)))
            m_symbols.put(l.m_address, l);
    }

    /** Applies one event: objects, ownership, waits, thread states, statistics and profiles. */
    private void apply(Ev ev)
    {
        EventData d = ev.m_data;
        String n = d.m_eventName;
        // Replaced before the number is stored anywhere, so objects, history and related events
        // all use RuleCheck's number.
        d.m_eventNum = m_rules.number(d.m_eventNum);
        // Set first, so every flush in this event closes its period at this event's time.
        m_now = d.m_time;
        m_events.add(ev);
        // When a thread reports an event about itself, such as its own exit, t and o are the same
        // Obj.
        Obj t = obj(20, d.m_thread, d);
        Obj o = obj(d.m_objectType, d.m_object, d);
        // m_action 1 marks the event that created the object; 2, below, marks an exit or deletion.
        if (o.m_created == d.m_eventNum) {
            d.m_action = 1;
            if (o != t)
                o.m_creator = t.m_seq;
        }
        if (ev.m_name != null)
            o.m_name = ev.m_name;
        // data.* events never change the variable name or address of the object they name.
        if (ev.m_varName != null && !n.startsWith("data.")) {
            o.m_varName = ev.m_varName;
            o.m_varAddr = ev.m_varAddr;
        }
        if (ev.m_info != null)
            o.m_info = ev.m_info;
        if (ev.m_start != null) {
            // A start= field overwrites any info= given on the same line with the start routine's
            // name.
            o.m_info = ev.m_start.m_name;
            o.m_startAddr = ev.m_start.m_address;
            symbol(ev.m_start);
        }
        // Or-ed, so an object once marked system stays system.
        o.m_system |= ev.m_system;
        for (Location l : ev.m_stack)
            symbol(l);
        // Both ends are updated, so relation 128 links the thread and the object from either side.
        t.m_lastEvent = o.m_lastEvent = d.m_eventNum;
        t.m_lastOther = o;
        o.m_lastOther = t;

        // The thread that reports an event is running, unless the event blocks or ends it.
        Obj waitedOn = t.m_waitOn;
        // Read before endWait clears m_waitOn, so the lock and cond.wait.end cases can relate back
        // to the block or wait this event ends.
        long[] waitedAt = t.m_waitAt;
        // A terminated thread stays terminated; any other thread that reports an event has its
        // block or wait ended, with the time counted, and runs until the switch sets another
        // state.
        if (t.m_state != TERMINATED) {
            endWait(t);
            setState(t, RUNNING);
        }
        // A with= object is also created on first mention, dated at this event.
        Obj w = ev.m_with == null ? null : obj((int) ev.m_with[0], ev.m_with[1], d);
        Vector<Long> rel = new Vector<>();
        switch (n) {
        case "thread.exit":
            // o is the exiting thread; its block or wait is closed and its time flushed before it
            // is marked TERMINATED.
            endWait(o);
            setState(o, TERMINATED);
            o.m_endTime = m_now;
            d.m_action = 2;
            break;
        case "thread.suspend":
        case "thread.resume":
            // Flushed under the old flag, so time before a suspend still counts as CPU: running
            // from 100 and suspended at 300, 200 microseconds go to m_cpu.
            flush(o);
            o.m_suspended = n.equals("thread.suspend");
            break;
        case "mutex.lock":
        case "mutex.lock.trylock":
        case "lock.lock.writer":
        case "lock.lock.writer.trylock":
        case "lock.lock.reader":
        case "lock.lock.reader.trylock":
            // Reader variants record a shared hold; mutexes and writers take ownership.
            acquire(t, o, !n.startsWith("lock.lock.reader"), d);
            // Only a block on this same lock counts as ended by this lock.
            if (waitedOn == o)
                rel.add(waitedAt[0]);
            break;
        case "mutex.block.start":
        case "lock.block.writer.start":
        case "lock.block.reader.start":
            block(t, o, !n.equals("lock.block.reader.start"), d, rel);
            break;
        case "mutex.unlock":
        case "lock.unlock":
            // An unlock by a thread that holds nothing changes nothing and relates nothing.
            release(t, o, rel);
            break;
        case "cond.wait.start":
            if (w != null) {
                // The mutex is remembered, so a later cond.wait.end without with= still takes it
                // again, and then released as a plain unlock would release it.
                o.m_mutex = w;
                o.m_mutexAt = at(d);
                release(t, w, rel);
            }
            t.m_waitOn = o;
            t.m_waitAt = at(d);
            // The condition variable's waiters hold the same {event, time} array as the thread's
            // m_waitAt.
            o.m_waiters.put(t.m_seq, t.m_waitAt);
            setState(t, WAITING);
            t.m_waits++;
            o.m_waits++;
            o.m_maxWaiters = Math.max(o.m_maxWaiters, o.m_waiters.size());
            break;
        case "cond.wait.end":
            // The wait is related only if it was on this condition variable.
            if (waitedAt != null && event(waitedAt[0]).m_data.m_object == o.m_seq)
                rel.add(waitedAt[0]);
            if (w == null)
                w = o.m_mutex;
            // Skipped when the thread already owns the mutex, so a repeated wake does not count a
            // second lock.
            if (w != null && w.m_owner != t.m_seq)
                acquire(t, w, true, d);
            break;
        case "cond.signal":
        case "cond.broadcast":
            o.m_signals++;
            // Iterates a copy because endWait removes each woken thread from m_waiters.
            for (Long s : new ArrayList<>(o.m_waiters.keySet())) {
                Obj x = find(20, s);
                // A broadcast wakes every waiter; a signal wakes only the thread its with= names.
                // Woken threads become READY and only become RUNNING at their own next event.
                if (n.equals("cond.broadcast") || x == w) {
                    rel.add(x.m_waitAt[0]);
                    endWait(x);
                    setState(x, READY);
                }
            }
            break;
        case "mutex.destroy":
        case "lock.destroy":
        case "cond.destroy":
        case "key.delete":
            // Deleted objects stay in the maps; shown() hides them unless flag 2 is given.
            o.m_deleted = true;
            d.m_action = 2;
            break;
        }
        if (!rel.isEmpty()) {
            // An unlock at event 30 of a lock taken at event 25 gets {30, 25}.
            ev.m_related = new long[rel.size() + 1];
            ev.m_related[0] = d.m_eventNum;
            for (int i = 0; i < rel.size(); i++)
                ev.m_related[i + 1] = rel.get(i);
        }

        // Deadlocked threads, then each thread's state history.
        for (Obj x : objects(20).values())
            x.m_deadlocked = x.m_state == LOCK_BLOCKED && reaches(x, x, new ArrayList<Obj>());
        // A history entry is added only when the code changes; a new thread has none yet, so its
        // first entry is its creation event, which WarpGetThreadState(eventNum) depends on.
        for (Obj x : objects(20).values()) {
            int c = code(x);
            if (x.m_nhist > 0 && x.m_histState[x.m_nhist - 1] == c)
                continue;
            // Full arrays double, 4 to 8 to 16, keeping both arrays the same length.
            if (x.m_nhist == x.m_histEv.length) {
                x.m_histEv = Arrays.copyOf(x.m_histEv, 2 * x.m_nhist);
                x.m_histState = Arrays.copyOf(x.m_histState, 2 * x.m_nhist);
            }
            x.m_histEv[x.m_nhist] = d.m_eventNum;
            x.m_histState[x.m_nhist++] = c;
        }
        // Rules run last, on the event and on the state it has produced.
        m_rules.check(ev, m_objects, this);
    }

    /** Adds the time since the thread's last change to the totals of the state it was in. */
    private void flush(Obj t)
    {
        // Charges the period since m_since to the state being left and starts a new one.
        long dt = m_now - t.m_since;
        t.m_since = m_now;
        // Suspended running time is not CPU; blocked time goes to the thread, to the lock and, in
        // seconds, to the BLOCKED profile at the block event's location.
        if (t.m_state == RUNNING && !t.m_suspended)
            t.m_cpu += dt;
        else if (t.m_state == LOCK_BLOCKED && t.m_waitOn != null) {
            t.m_blocked += dt;
            t.m_waitOn.m_blocked += dt;
            profile(BLOCKED, t.m_waitAt[0], t.m_waitOn, dt / 1e6);
        } else if (t.m_state == WAITING && t.m_waitOn != null) {
            t.m_waited += dt;
            t.m_waitOn.m_waited += dt;
        }
    }

    private void setState(Obj t, int state)
    {
        // Flushing first closes the period under the old state.
        flush(t);
        t.m_state = state;
    }

    /** Ends the thread's block or wait, if any. */
    private void endWait(Obj t)
    {
        if (t.m_waitOn == null)
            return;
        flush(t);
        // Removes the thread from its lock or condition variable's waiters; m_waitAt is left for
        // the caller to read.
        t.m_waitOn.m_waiters.remove(t.m_seq);
        t.m_waitOn = null;
    }

    private void acquire(Obj t, Obj o, boolean writer, EventData d)
    {
        // A writer takes ownership; a reader only adds an entry, keyed by its thread.
        if (writer) {
            o.m_owner = t.m_seq;
            o.m_ownerAt = at(d);
        } else
            o.m_readers.put(t.m_seq, at(d));
        // Only the change from free to locked starts the held period: a writer at 100 and a reader
        // at 150 both leave it at 100.
        if (o.m_lockedSince < 0)
            o.m_lockedSince = m_now;
        t.m_locks++;
        o.m_locks++;
        // Both sides keep the lock time for the RATE statistic and drop times older than the
        // interval.
        t.m_lockTimes.add(m_now);
        o.m_lockTimes.add(m_now);
        prune(t);
        prune(o);
        profile(LOCKS, d.m_eventNum, o, 1);
    }

    private void block(Obj t, Obj o, boolean writer, EventData d, Vector<Long> rel)
    {
        // The blocked event relates to the owner's lock event and, for a writer, to every reader's
        // lock event too.
        if (o.m_owner != 0)
            rel.add(o.m_ownerAt[0]);
        // A reader blocks only behind a writer, so readers' lock events relate only to a writer
        // that blocks.
        if (writer)
            for (long[] r : o.m_readers.values())
                rel.add(r[0]);
        t.m_waitOn = o;
        t.m_waitAt = at(d);
        t.m_waitWriter = writer;
        o.m_waiters.put(t.m_seq, t.m_waitAt);
        setState(t, LOCK_BLOCKED);
        t.m_blocks++;
        o.m_blocks++;
        o.m_maxWaiters = Math.max(o.m_maxWaiters, o.m_waiters.size());
        profile(BLOCKS, d.m_eventNum, o, 1);
    }

    private void release(Obj t, Obj o, Vector<Long> rel)
    {
        long[] a;
        // An owning writer is released first; otherwise the thread's reader entry is removed, if
        // there is one.
        if (o.m_owner == t.m_seq) {
            a = o.m_ownerAt;
            o.m_owner = 0;
            o.m_ownerAt = null;
        } else
            a = o.m_readers.remove(t.m_seq);
        // A thread holding neither gets nothing: no relation, no HELD profile.
        if (a == null)
            return;
        rel.add(a[0]);
        // The hold is charged, in seconds, to the location of the lock event that began it: a hold
        // from 2000000 to 2500000 adds 0.5.
        profile(HELD, a[0], o, (m_now - a[1]) / 1e6);
        // The held period ends only when the last holder leaves: locked at 100, with the writer
        // out at 200 and the reader at 300, adds 200 microseconds.
        if (o.m_owner == 0 && o.m_readers.isEmpty() && o.m_lockedSince >= 0) {
            o.m_held += m_now - o.m_lockedSince;
            o.m_lockedSince = -1;
        }
    }

    /** True when blocked thread t waits, directly or through other blocked threads, for target. */
    private boolean reaches(Obj t, Obj target, ArrayList<Obj> seen)
    {
        // Called only for LOCK_BLOCKED threads, whose m_waitOn block() set. With T1 blocked on M2
        // held by T2, and T2 blocked on M1 held by T1, reaches(T1, T1) finds T2 and then T1, so
        // both threads are deadlocked.
        Obj o = t.m_waitOn;
        ArrayList<Long> holders = new ArrayList<>();
        if (o.m_owner != 0)
            holders.add(o.m_owner);
        // A writer waits for the readers too; a reader only waits for the owner.
        if (t.m_waitWriter)
            holders.addAll(o.m_readers.keySet());
        for (long h : holders) {
            Obj x = find(20, h);
            if (x == target)
                return true;
            // seen stops endless recursion around a cycle that does not include the target.
            if (x != null && x.m_state == LOCK_BLOCKED && !seen.contains(x)) {
                seen.add(x);
                if (reaches(x, target, seen))
                    return true;
            }
        }
        return false;
    }

    /** A thread's state code: base state, with the deadlocked and suspended flags. */
    private static int code(Obj t)
    {
        // With the flags: a suspended thread in a deadlock gives LOCK_BLOCKED | DEADLOCKED |
        // SUSPENDED, 0x70.
        int c = t.m_state;
        if (t.m_deadlocked)
            c |= DEADLOCKED;
        // Terminated threads never carry SUSPENDED; only LOCK_BLOCKED threads can be deadlocked.
        if (t.m_suspended && c != TERMINATED)
            c |= SUSPENDED;
        return c;
    }

    private void prune(Obj o)
    {
        long interval = m_intervals[RATE] > 0 ? m_intervals[RATE] : 1000000;
        // Drops lock times at or before now minus the interval: at 5000000 with a 1000000
        // interval, a lock at 4000000 is dropped.
        while (!o.m_lockTimes.isEmpty() && o.m_lockTimes.peekFirst() <= m_now - interval)
            o.m_lockTimes.pollFirst();
    }

    /** Adds to a statistic's profile at the location of the given event, for object o. */
    private void profile(int stat, long eventNum, Obj o, double value)
    {
        // A zero value, such as a zero-length block, makes no bucket.
        if (value == 0)
            return;
        Ev e = event(eventNum);
        // The innermost frame's address locates the statistic; an event without a stack counts at
        // address 0.
        long addr = e != null && e.m_stack.length > 0 ? e.m_stack[0].m_address : 0;
        // One bucket per statistic, address and object: locks by mutex 3 at address 4096 share the
        // key "1 4096 18 3".
        String key = stat + " " + addr + " " + o.m_type + " " + o.m_seq;
        ProfileBucket b = m_profile.get(key);
        if (b == null)
            m_profile.put(key, b = new ProfileBucket(0, new long[] {addr}, STAT_NAMES[stat], o.m_seq, o.m_type));
        b.m_value += value;
    }

    // ----------------------------------------------------------------------------------------
    // Events

    /** The last event applied. */
    public synchronized EventData EventGetCurrent() throws BadValueException
    {
        if (m_events.isEmpty())
            throw new BadValueException("No event has been read.");
        // The last recorded event, which may be one supplied by RuleCheck.
        return m_events.get(m_events.size() - 1).m_data;
    }

    public synchronized EventData EventGetData(long eventNum) throws OutOfScopeException, IOException
    {
        return ev(eventNum).m_data;
    }

    /** The event's call stack, innermost frame first. */
    public synchronized Location[] EventGetLocation(EventData event) throws NoSuchObjectException, OutOfScopeException
    {
        if (event == null)
            throw new NoSuchObjectException("No event");
        return ev(event.m_eventNum).m_stack;
    }

    /**
     * The event followed by the events it relates to (the lock events of the owners a thread
     * blocks on, the block or wait an acquire or wake ends, the lock event an unlock ends);
     * empty when there are none.
     */
    public synchronized long[] EventGetRelatedEvents(EventData event) throws BadValueException, OutOfScopeException
    {
        if (event == null)
            throw new BadValueException("No event");
        return ev(event.m_eventNum).m_related;
    }

    /** The event's index-th string argument, from 1. */
    public synchronized String EventGetStringArg(EventData event, int index) throws BadValueException, OutOfScopeException
    {
        String[] args = ev(event.m_eventNum).m_args;
        // Arguments count from 1, in the order they appear on the line.
        if (index < 1 || index > args.length)
            throw new BadValueException("No argument " + index);
        return args[index - 1];
    }

    /** The event's first string argument about an object of the given type. */
    public synchronized String EventGetStringArgByType(EventData event, int type) throws BadValueException, OutOfScopeException
    {
        Ev e = ev(event.m_eventNum);
        // Only the first matching argument is returned, even when several have that type.
        for (int i = 0; i < e.m_args.length; i++)
            if (e.m_argTypes[i] == type)
                return e.m_args[i];
        throw new BadValueException("No argument of type " + type);
    }

    /** The code location of an address seen in a call stack or start routine. */
    public synchronized Location AddressGetLocation(long address)
    {
        Location l = m_symbols.get(address);
        // An unknown address gives a Location with empty names, line -1 and the address itself,
        // never null.
        return l != null ? l : new Location("", "", -1, address);
    }

    // ----------------------------------------------------------------------------------------
    // Objects

    /** The index of an object type in TYPES; -1 for none. */
    private static int index(int type)
    {
        int i = TYPES.length;
        // Searches from the end; when nothing matches, the loop stops with i at -1.
        while (--i >= 0 && TYPES[i] != type)
            ;
        return i;
    }

    private static int typeIndex(int type) throws BadValueException
    {
        int i = index(type);
        if (i < 0)
            throw new BadValueException("No objects of type " + type);
        return i;
    }

    private static boolean shown(Obj o, int flags)
    {
        // System objects are hidden unless flag 1 is set, deleted ones unless flag 2 is set; flags
        // 3 shows all of them.
        return (!o.m_system || (flags & 1) != 0) && (!o.m_deleted || (flags & 2) != 0);
    }

    /** Ids of the objects of a type; flags 1 adds system objects, 2 deleted ones. */
    public synchronized long[] ObjectGetAll(int type, int flags) throws BadValueException
    {
        // Only validates the type; objects() then creates an empty map for a type not yet seen.
        typeIndex(type);
        Vector<Long> v = new Vector<>();
        for (Obj o : objects(type).values())
            if (shown(o, flags))
                v.add(o.m_seq);
        long[] ids = new long[v.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = v.get(i);
        return ids;
    }

    public synchronized ObjectData ObjectGetData(ObjectData key) throws NoSuchObjectException
    {
        Obj o = lookup(key);
        ObjectData d = new ObjectData(o.m_type, o.m_seq);
        d.m_creationEventNum = o.m_created;
        d.m_objectName = o.m_name;
        // Without a name, the variable name is shown; both may be "".
        d.m_displayName = o.m_name.length() > 0 ? o.m_name : o.m_varName;
        d.m_variableName = o.m_varName;
        d.m_variableAddress = o.m_varAddr;
        return d;
    }

    /** A thread's start routine, or the kind of another object (such as a mutex type). */
    public synchronized String ObjectGetTypeInfo(ObjectData key) throws NoSuchObjectException
    {
        return lookup(key).m_info;
    }

    public synchronized long ObjectGetStartRoutineAddress(ObjectData key) throws NoSuchObjectException
    {
        return lookup(key).m_startAddr;
    }

    /** The number of the last event on the object, or by the thread. */
    public synchronized long ObjectGetLastEvent(ObjectData key) throws NoSuchObjectException
    {
        return lookup(key).m_lastEvent;
    }

    public synchronized String ObjectGetState(ObjectData key) throws NoSuchObjectException
    {
        return state(lookup(key));
    }

    private static String state(Obj o)
    {
        if (o.m_type == 20) {
            // Deadlocked wins over the base state; terminated is the fallback for any other value.
            String s = o.m_deadlocked ? "Deadlocked" : o.m_state == RUNNING ? "Running" : o.m_state == READY ? "Ready"
                : o.m_state == WAITING ? "Waiting" : o.m_state == LOCK_BLOCKED ? "Blocked" : "Terminated";
            return o.m_suspended && o.m_state != TERMINATED ? "Suspended, " + s : s;
        }
        // First match wins: deleted, then held by a writer, then by readers, then waited on, then
        // the idle word for the type.
        return o.m_deleted ? "Deleted" : o.m_owner != 0 ? "Locked" : !o.m_readers.isEmpty() ? "Read locked"
            : !o.m_waiters.isEmpty() ? "Waited on" : o.m_type == 19 ? "Idle" : o.m_type == 21 ? "Created" : "Unlocked";
    }

    public synchronized Attribute[] ObjectGetAttributes(ObjectData key) throws NoSuchObjectException
    {
        Obj o = lookup(key);
        Vector<Attribute> v = new Vector<>();
        int i = index(o.m_type);
        // Types outside TYPES are labelled "Object ID".
        v.add(new Attribute((i < 0 ? "Object" : TYPE_NAMES[i]) + " ID", Long.toString(o.m_seq)));
        v.add(new Attribute("State", state(o)));
        if (o.m_name.length() > 0)
            v.add(new Attribute("Name", o.m_name));
        if (o.m_varName.length() > 0)
            v.add(new Attribute("Variable", o.m_varName));
        if (o.m_varAddr != 0)
            v.add(new Attribute("Address", "0x" + Long.toHexString(o.m_varAddr)));
        if (o.m_info.length() > 0)
            v.add(new Attribute(o.m_type == 20 ? "Start Routine" : "Type", o.m_info));
        // A reference attribute: type 20 with the id of the thread that first reported the object.
        if (o.m_creator != 0)
            v.add(new Attribute(o.m_type == 20 ? "Created By" : "Initialized By", 20, o.m_creator));
        return v.toArray(new Attribute[0]);
    }

    /** The trace holds no RADs (memory domains). */
    public Attribute[] RADGetAttributes(long seq) throws BadValueException, NoSuchObjectException
    {
        throw new NoSuchObjectException("No RAD " + seq);
    }

    /** The trace holds no CPU objects. */
    public Attribute[] CPUGetAttributes(long seq) throws BadValueException, NoSuchObjectException
    {
        throw new NoSuchObjectException("No CPU " + seq);
    }

    /** The object's relations whose type is in mask (-1 all), grouped by relation type. */
    public synchronized Relationship[] ObjectGetRelations(ObjectData key, int mask) throws NoSuchObjectException
    {
        return relations(lookup(key), mask);
    }

    private Relationship[] relations(Obj o, int mask)
    {
        Vector<Relationship> v = new Vector<>();
        // Relation bits: 1 waiters, 2 owner, 4 locks a thread holds, 8 what it waits on, 16
        // readers, 32 a condition variable's mutex, 64 creator, 128 other party of the last event.
        for (Long s : o.m_waiters.keySet())
            relation(v, mask, 1, 20, s, o.m_waiters.get(s));
        if (o.m_owner != 0)
            relation(v, mask, 2, 20, o.m_owner, o.m_ownerAt);
        // Scans every object of every type to find the locks this thread owns or reads.
        if (o.m_type == 20)
            for (TreeMap<Long, Obj> m : m_objects.values())
                for (Obj x : m.values()) {
                    if (x.m_owner == o.m_seq)
                        relation(v, mask, 4, x.m_type, x.m_seq, x.m_ownerAt);
                    if (x.m_readers.containsKey(o.m_seq))
                        relation(v, mask, 4, x.m_type, x.m_seq, x.m_readers.get(o.m_seq));
                }
        // Relation 8 holds the {event, time} of the block or wait.
        if (o.m_waitOn != null)
            relation(v, mask, 8, o.m_waitOn.m_type, o.m_waitOn.m_seq, o.m_waitAt);
        for (Long s : o.m_readers.keySet())
            relation(v, mask, 16, 20, s, o.m_readers.get(s));
        if (o.m_mutex != null)
            relation(v, mask, 32, o.m_mutex.m_type, o.m_mutex.m_seq, o.m_mutexAt);
        // The creator's relation is dated at the object's creation event.
        if (o.m_creator != 0)
            relation(v, mask, 64, 20, o.m_creator, new long[] {o.m_created, o.m_createdTime});
        // Skipped when the last event's other party is the object itself, as when a thread reports
        // an event on itself.
        if (o.m_lastOther != null && o.m_lastOther != o)
            relation(v, mask, 128, o.m_lastOther.m_type, o.m_lastOther.m_seq,
                new long[] {o.m_lastEvent, event(o.m_lastEvent).m_data.m_time});
        return v.toArray(new Relationship[0]);
    }

    private static void relation(Vector<Relationship> v, int mask, int rel, int type, long seq, long[] at)
    {
        // Mask -1 lets every relation through.
        if ((rel & mask) != 0)
            v.add(new Relationship(rel, (byte) type, seq, at[0], at[1]));
    }

    // ----------------------------------------------------------------------------------------
    // Statistics and profiles

    private static int stat(String name) throws BadValueException
    {
        int i = Arrays.asList(STAT_NAMES).indexOf(name);
        if (i < 0)
            throw new BadValueException("No statistic " + name);
        return i;
    }

    private static long typeMask(int type)
    {
        int i = index(type);
        return i < 0 ? 0 : TYPE_MASKS[i];
    }

    /** The value of statistic st for object o, now. */
    private Value statValue(Obj o, int st)
    {
        // live is the open period since the last flush; for threads it is added to the totals of
        // the state they are in.
        long live = m_now - o.m_since, v;
        switch (st) {
        case CPU:
            v = o.m_cpu + (o.m_state == RUNNING && !o.m_suspended ? live : 0);
            break;
        case LOCKS:
            v = o.m_locks;
            break;
        case BLOCKS:
            v = o.m_blocks;
            break;
        case HELD:
            // Includes a hold still open: locked since 400 and read at 900 adds 500.
            v = o.m_held + (o.m_lockedSince >= 0 ? m_now - o.m_lockedSince : 0);
            break;
        case BLOCKED:
        case PCT_BLOCKED:
        case WAITED:
            int state = st == WAITED ? WAITING : LOCK_BLOCKED;
            v = st == WAITED ? o.m_waited : o.m_blocked;
            // A thread adds its own open period; a lock or condition variable adds the open
            // periods of the threads queued on it, counted only in the matching state.
            if (o.m_type == 20)
                v += o.m_state == state ? live : 0;
            else
                for (Long s : o.m_waiters.keySet()) {
                    Obj t = find(20, s);
                    v += t.m_state == state ? m_now - t.m_since : 0;
                }
            if (st == PCT_BLOCKED) {
                long life = (o.m_endTime >= 0 ? o.m_endTime : m_now) - o.m_createdTime;
                // Hundredths of a percent of the thread's life: 250000 blocked out of 1000000
                // gives 2500, which scaled() reads as 25.0; a life of 0 gives 0.
                v = life > 0 ? Math.round(v * 10000.0 / life) : 0;
            }
            break;
        case RATE:
            prune(o);
            // Locks per second times 100: three locks inside a 1000000 interval give 300, which
            // reads as 3.0.
            v = Math.round(o.m_lockTimes.size() * 1e8 / (m_intervals[RATE] > 0 ? m_intervals[RATE] : 1000000));
            break;
        case WAITS:
            v = o.m_waits;
            break;
        case SIGNALS:
            v = o.m_signals;
            break;
        default:                    // Number of waiters, max
            v = o.m_maxWaiters;
        }
        Value r = new Value();
        r.m_type = STAT_TYPES[st];
        // Times go from microseconds to tens of microseconds here, matching the scale scaled()
        // expects.
        r.m_long = r.m_type == -6 ? v / 10 : v;
        return r;
    }

    private static double scaled(Value v)
    {
        // Turns the stored value into the unit the user sees, seconds or percent or count, so
        // comparisons use the same numbers as the display.
        return v.m_type == -6 ? v.m_long / 100000.0 : v.m_type == -5 ? v.m_long / 100.0 : v.m_long;
    }

    /**
     * The statistics of an object type (0: all, in index order), or with selector bit 64 their
     * descriptions.
     */
    public String[] ObjectGetStatisticNames(int type, int selector) throws BadValueException
    {
        // Type 0 selects every statistic; type 19 (mask 1024) gives the four with C: waits,
        // signals, time waiting and waiters max.
        long mask = type == 0 ? -1 : TYPE_MASKS[typeIndex(type)];
        Vector<String> v = new Vector<>();
        for (int i = 0; i < STAT_NAMES.length; i++)
            if ((STAT_FLAGS[i] & mask) != 0)
                v.add((selector & 64) != 0 ? STAT_DESCS[i] : STAT_NAMES[i]);
        return v.toArray(new String[0]);
    }

    public long ObjectGetStatisticHelpID(String statName)
    {
        // -1 for a name that is not a statistic.
        return Arrays.asList(STAT_NAMES).contains(statName) ? STAT_HELP_ID : -1;
    }

    /** Averaging intervals in microseconds, by statistic index (0: not averaged). */
    public synchronized long[] ObjectGetStatisticIntervals()
    {
        // Returns copies, so callers cannot change the stored arrays.
        return m_intervals.clone();
    }

    /** Thresholds times 100000, by statistic index. */
    public synchronized long[] ObjectGetStatisticThresholds()
    {
        return m_thresholds.clone();
    }

    public synchronized void ObjectSetStatisticInterval(int index, long interval)
    {
        m_intervals[index] = interval;
    }

    public synchronized void ObjectSetStatisticThreshold(int index, long threshold)
    {
        m_thresholds[index] = threshold;
    }

    /** Object type masks (128 thread ...), 8 profiled with lock activity, 0x20 threshold statistic. */
    public long[] ObjectGetStatisticFlags()
    {
        return STAT_FLAGS.clone();
    }

    /** Every statistic of the object's type, with its value now. */
    public synchronized Attribute[] ObjectGetStats(ObjectData key) throws NoSuchObjectException
    {
        Obj o = lookup(key);
        Vector<Attribute> v = new Vector<>();
        for (int i = 0; i < STAT_NAMES.length; i++)
            if ((STAT_FLAGS[i] & typeMask(o.m_type)) != 0) {
                Value x = statValue(o, i);
                v.add(new Attribute(STAT_NAMES[i], x.m_type, x.m_long));
            }
        return v.toArray(new Attribute[0]);
    }

    /**
     * The objects of a type whose statistic compares with the value: operator 1 ==, 2 <, 3 >,
     * 4 >=, 5 <=; flags as for ObjectGetAll.
     */
    public synchronized ObjectStatistics[] ObjectGetAllByStatistic(int type, String statName, byte operator,
        String valueText, int flags) throws BadValueException
    {
        int st = stat(statName);
        // A statistic the type does not have is refused rather than compared; unknown types fail
        // in typeIndex.
        if ((STAT_FLAGS[st] & TYPE_MASKS[typeIndex(type)]) == 0)
            throw new BadValueException(statName + " is not a statistic of type " + type);
        if (operator < 1 || operator > 5)
            throw new BadValueException("No operator " + operator);
        double limit;
        try {
            // valueText is in display units: "25" compared with "Percent time blocked" is set
            // against scaled values such as 25.0.
            limit = Double.parseDouble(valueText);
        } catch (NumberFormatException e) {
            throw new BadValueException("Not a number: " + valueText);
        }
        Vector<ObjectStatistics> v = new Vector<>();
        for (Obj o : objects(type).values()) {
            Value val = statValue(o, st);
            double x = scaled(val);
            // A value of exactly 25.0 passes 1, 4 and 5 but not 3 (>); hidden objects are skipped
            // even when they match.
            if (!shown(o, flags) || !(operator == 1 ? x == limit : operator == 2 ? x < limit
                    : operator == 3 ? x > limit : operator == 4 ? x >= limit : x <= limit))
                continue;
            ObjectStatistics os = new ObjectStatistics();
            os.m_seqNum = o.m_seq;
            os.m_attr = val;
            // Only the wait relations the Monitor shows: 8 for threads, 1 for condition variables, 2 or 4 else.
            os.m_relations = relations(o, type == 20 ? 8 : type == 19 ? 1 : 2 | 4);
            os.m_state = state(o);
            v.add(os);
        }
        return v.toArray(new ObjectStatistics[0]);
    }

    /** Profiles count "All" activity, of the object types in mask (128 thread, 256 mutex ...). */
    public synchronized void ProfileEnable(String kind, int mask) throws BadValueException
    {
        if (!"All".equals(kind))
            throw new BadValueException("No profile kind " + kind);
        // Takes effect at query time; buckets already collected stay.
        m_profileMask = mask;
    }

    /** A statistic's shares by code location and object, largest first. */
    public synchronized ProfileBucket[] ProfileGet(String statName) throws BadValueException
    {
        return profile(statName, 0);
    }

    /** The same for the objects whose variable lies in a memory page (0: all); one RAD here. */
    public synchronized ProfileBucket[] ProfileGetByObject(String statName, long page, int rad) throws BadValueException
    {
        // rad is not used: the single memory domain of ProcessGetNUMARads.
        return profile(statName, page);
    }

    public synchronized ProfileTotal[] ProfileGetTotals(String statName) throws BadValueException
    {
        double total = 0;
        // One total, with the same type filter as ProfileGet.
        for (ProfileBucket b : profile(statName, 0))
            total += b.m_value;
        return new ProfileTotal[] {new ProfileTotal(total)};
    }

    private ProfileBucket[] profile(String statName, long page) throws BadValueException
    {
        // Only statistics flagged 8 have profiles.
        if ((STAT_FLAGS[stat(statName)] & 8) == 0)
            throw new BadValueException("No profile of " + statName);
        Vector<ProfileBucket> v = new Vector<>();
        for (ProfileBucket b : m_profile.values()) {
            Obj o = find((int) b.m_objectType, b.m_objectSeq);
            // Keeps buckets of this statistic whose object's type is enabled and, for a page,
            // whose variable address lies in it; callers get copies.
            if (b.m_statName.equals(statName) && (typeMask(o.m_type) & m_profileMask) != 0
                    && (page == 0 || o.m_varAddr >= page && o.m_varAddr < page + PAGE))
                v.add(new ProfileBucket(b.m_value, b.m_location.clone(), statName, b.m_objectSeq, b.m_objectType));
        }
        ProfileBucket[] r = v.toArray(new ProfileBucket[0]);
        // Largest value first.
        Arrays.sort(r, (a, b) -> Double.compare(b.m_value, a.m_value));
        return r;
    }

    // ----------------------------------------------------------------------------------------
    // Summaries and thread states

    /**
     * Summary kind 1, the threads: [0] events read, [1] threads defined, [2] running + ready +
     * terminated, [3] ready, [4] waiting on a condition, [5] suspended, [6] other objects not
     * deleted, [7] time now, [8] running, [9] terminated, [10] deadlocked, [11] blocked on locks
     * (deadlocked ones included). The selector is not used.
     */
    public synchronized long[] SummaryGet(int kind, int selector) throws BadValueException
    {
        if (kind != 1)
            throw new BadValueException("No summary of kind " + kind);
        // Indices as listed above; [2] is computed last from three of the counts.
        long[] s = new long[12];
        s[0] = m_events.size();
        s[7] = m_now;
        for (TreeMap<Long, Obj> m : m_objects.values())
            for (Obj o : m.values()) {
                // Non-thread objects count only in [6], and only while not deleted.
                if (o.m_type != 20) {
                    s[6] += o.m_deleted ? 0 : 1;
                    continue;
                }
                s[1]++;
                // A suspended, non-terminated thread counts in [5] instead of running or ready.
                if (o.m_suspended && o.m_state != TERMINATED)
                    s[5]++;
                else if (o.m_state == RUNNING)
                    s[8]++;
                else if (o.m_state == READY)
                    s[3]++;
                // Separate from the chain above: a suspended thread that waits counts in both [5]
                // and [4].
                if (o.m_state == WAITING)
                    s[4]++;
                else if (o.m_state == TERMINATED)
                    s[9]++;
                else if (o.m_state == LOCK_BLOCKED) {
                    s[11]++;
                    s[10] += o.m_deadlocked ? 1 : 0;
                }
            }
        // Built from the counters, so suspended running and ready threads are left out of [2].
        s[2] = s[8] + s[3] + s[9];
        return s;
    }

    /** Every thread's {id, state code} now, by id. */
    public synchronized long[][] WarpGetThreadState()
    {
        // Sized and filled from the same map in id order, so every slot is used.
        long[][] col = new long[objects(20).size()][];
        int i = 0;
        for (Obj t : objects(20).values())
            col[i++] = new long[] {t.m_seq, code(t)};
        return col;
    }

    /** Every thread's {id, state code} just after the given event, by id. */
    public synchronized long[][] WarpGetThreadState(long eventNum) throws OutOfScopeException
    {
        // Called only to validate: an event not yet recorded throws OutOfScopeException.
        ev(eventNum);
        Vector<long[]> v = new Vector<>();
        for (Obj t : objects(20).values()) {
            // Threads created after the event did not exist yet and are left out.
            if (t.m_created > eventNum)
                continue;
            // Without an exact match the entry before the insertion point is used: history {3, 7,
            // 12} and event 9 give k = -3, so index 1, the state set at event 7.
            int k = Arrays.binarySearch(t.m_histEv, 0, t.m_nhist, eventNum);
            // The thread's first entry is its creation event, which is no later than eventNum, so
            // the index is never below 0.
            v.add(new long[] {t.m_seq, t.m_histState[k >= 0 ? k : -k - 2]});
        }
        return v.toArray(new long[0][]);
    }

    /** The thread-state history is always kept whole: there is no option to set and no point to save. */
    public void WarpSetOptions(int options) {}
    public void WarpSaveCurrent() {}

    /** Object types and their names: 1 object browser, 2 monitor, 3 statistic masks, 4 all. */
    public long[] UIGetObjectTypes(int which)
    {
        // Masks for the first four types only; keys have no statistics.
        if (which == 3)
            return Arrays.copyOf(TYPE_MASKS, 4);
        // 2 gives the first four types, 1 and 4 all five, any other value an empty array.
        long[] t = new long[which == 2 ? 4 : which == 1 || which == 4 ? TYPES.length : 0];
        for (int i = 0; i < t.length; i++)
            t[i] = TYPES[i];
        return t;
    }

    public String[] UIGetObjectNames(int which)
    {
        // Only the object browser gets plurals; unknown values give an empty array.
        return which == 1 ? TYPE_PLURALS.clone() : which == 2 || which == 3 ? Arrays.copyOf(TYPE_NAMES, 4)
            : which == 4 ? TYPE_NAMES.clone() : new String[0];
    }

    // ----------------------------------------------------------------------------------------
    // The host, the program and its process

    /** null: the database is local. */
    public String getServerVersion()
    {
        return null;
    }

    public String getWorkingDirectory()
    {
        // Falls back to the process's current directory until a working directory is set.
        return m_workingDir != null ? m_workingDir : System.getProperty("user.dir");
    }

    /** Expands a leading "~" and, when search is set, finds a bare program name on the PATH. */
    public String TranslatePath(String path, boolean search) throws FileNotFoundException
    {
        if (path == null || path.length() == 0)
            throw new FileNotFoundException("No program name");
        // "~" alone and "~/..." are expanded; "~user" forms are left as they are.
        if (path.equals("~") || path.startsWith("~/"))
            path = System.getProperty("user.home") + path.substring(1);
        String dirs = System.getenv("PATH");
        // The PATH is searched only for a bare name; any '/' means the path is used as given.
        if (search && path.indexOf('/') < 0 && dirs != null)
            for (String dir : dirs.split(File.pathSeparator)) {
                File f = new File(dir, path);
                // Empty PATH entries are skipped, so the current directory is never searched
                // through them.
                if (dir.length() > 0 && f.isFile() && f.canExecute())
                    return f.getPath();
            }
        // A name not found on the PATH comes back unchanged, not as an error.
        return path;
    }

    /**
     * Checks the enabled rules of the list (indexed by m_violatedRule) from the next event on;
     * returns how many of them cannot apply to the program image.
     */
    public synchronized int RuleSet(Vector rules)
    {
        // Takes effect from the next event applied.
        return m_rules.set(rules, m_image);
    }

    /** Forgets the run and the program image. */
    public synchronized void Reset(int what)
    {
        clear();
        // what is not used; unlike clear(), this also forgets the program image.
        m_image = null;
    }

    /** Takes the program image from a trace file. */
    public synchronized void FileSetImage(String logFile) throws FileNotFoundException
    {
        if (!new File(logFile).exists())
            throw new FileNotFoundException(logFile);
        m_image = logFile;
    }

    /** 1 after a run that ended by exit, 2 killed, 0 while it runs or its end is unknown. */
    public synchronized int ProcessGetStatus()
    {
        return m_status;
    }

    /** Starts copying the events that come in to a new trace file, until the closing record. */
    public synchronized void OutputFileOpen(String file) throws IOException
    {
        // Any open output file is closed first, so only one exists at a time.
        OutputFileClose();
        try {
            m_log = new java.io.FileWriter(file);
        } catch (java.io.IOException e) {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized boolean OutputFileIsOpen()
    {
        return m_log != null;
    }

    /** Stops copying events to the trace file, if that is on. */
    public synchronized void OutputFileClose()
    {
        try {
            // Close errors are ignored and m_log is cleared anyway, so logging stops in every
            // case.
            if (m_log != null)
                m_log.close();
        } catch (java.io.IOException e) {
        }
        m_log = null;
    }

    // Program settings: stored for the run; the image is kept even when it is not a program.
    public synchronized void ProcessSetImage(String path) throws VTException { m_image = path; ProcessControl.checkImage(path); }
    /**
     * The directory is checked before it is stored, so a bad one leaves the previous setting.
     */
    public synchronized void ProcessSetWorkingDir(String dir) throws FileNotFoundException, SecurityException { ProcessControl.checkDir(dir); m_workingDir = dir; }
    public synchronized void ProcessSetLaunchCommand(String command) { m_launchCommand = command; }
    // The program writes every event to its channel on one host: its window, MPI and NUMA
    // settings change nothing here.
    public void ProcessSetWindow(int x, int y) {}
    public void ProcessSetMPIAnalysis(int mode) {}
    public void ProcessSetNUMAOptions(int options) {}
    /** The event classes a live run or an attach takes in (ProcessControl). */
    public void ProcessEnableEvents(int classes) throws VTException { m_process.m_classes = classes; }
    /** Non-zero: the next program started waits at each event until EventGetNext has applied it. */
    public void ProcessEnableSynchEvents(int mask) throws VTException { m_process.m_sync = mask != 0; }

    /** This host has one memory domain. */
    public int ProcessGetNUMARads()
    {
        return 1;
    }

    /** Ends the previous program's channel and forgets its run. */
    public void ProcessInit(String[] argv, String[] envp) throws VTException
    {
        // Delegates to ProcessControl; the queued events and objects are not cleared here.
        m_process.init();
    }

    /** Starts the program (its instrumented copy for the unguarded-data rule); its events then arrive through EventGetNext. */
    public void ProcessStart(String[] argv, String[] envp) throws VTException
    {
        m_process.start(m_launchCommand, Instrumenter.image(m_image, m_rules.unguardedDataOn()), getWorkingDirectory(), argv, envp);
    }

    public void ProcessAttach(int pid) throws VTException
    {
        m_process.attach(pid);
    }

    public void ProcessTerminate() throws ProcessException
    {
        m_process.terminate();
    }

    // Instrumentation: the instrumenter writes the copy of the image that runs use while the
    // unguarded-data rule is on (Instrumenter).
    public synchronized boolean ProcessNeedsInstrumentation() throws VTException { return m_rules.unguardedDataOn() && !Instrumenter.instrumented(m_image); }
    public synchronized boolean ProcessAlreadyInstrumented() throws VTException { return Instrumenter.copy(m_image).exists(); }
    public synchronized String ProcessGetPreviousInstrumentation() throws VTException { return m_inst.previous(m_image); }
    public synchronized String ProcessGetDefaultInstrumentation() throws VTException { return Instrumenter.command(m_image); }

    /** Starts the instrumentation command line in the working directory. */
    public synchronized void ProcessInstrument(String command) throws VTException
    {
        m_inst.start(command, m_image, getWorkingDirectory());
    }

    /** The next line the instrumentation writes; blocks until there is one; "" at its end. */
    public String ProcessGetInstrumentOutput() throws BadValueException, ProcessException, IOException
    {
        return m_inst.output();
    }

    public void ProcessInstrumentFinish() throws BadValueException, ProcessException, BrokenConnectException
    {
        m_inst.finish();
    }

    public void ProcessInstrumentInterrupt() throws BadValueException
    {
        m_inst.interrupt();
    }
}
