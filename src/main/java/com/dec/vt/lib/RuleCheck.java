/*
 * Runs after each event the database applies. set picks the enabled rules and their limits, reset
 * clears per-run state, check tests the event against each enabled rule, and raise queues the
 * analysis events. The database drains that queue with next and renumbers the following trace
 * events with number, which adds how many analysis events the run has raised so far. The deadlock
 * and unguarded-data checks keep state across events: the threads already seen deadlocked, and a
 * lockset per variable. reset must therefore run at the start of each run.
 */
package com.dec.vt.lib;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The rule checks of the event database. After each event, every enabled rule the event breaks
 * queues the event "analysis.<rule>", numbered right after it, with m_violatedRule set and the
 * events it relates to; the later events of the run are numbered after those.
 */
final class RuleCheck
{
    /** Each enabled rule's index in the rule list (0: off), and the rules' parameters. */
    private int m_deadlock, m_unguarded, m_objects, m_held, m_objectsType, m_heldType;
    /**
     * Limits of the too-many-objects and lock-held-too-long rules, copied from each rule's
     * m_number.
     */
    private long m_objectsMax, m_heldMax;
    /**
     * Analysis events waiting to be taken by next(), in the order they were raised.
     */
    private ArrayDeque<EventDB.Ev> m_pending = new ArrayDeque<>();
    /**
     * The count of analysis events raised in this run; number() adds it to trace event numbers.
     */
    private long m_shift;
    /**
     * Threads found deadlocked by the previous check, so that a thread is reported only when it
     * newly enters a deadlock.
     */
    private HashSet<EventDB.Obj> m_deadlocked = new HashSet<>();
    /**
     * Per-variable state, keyed by the address in hex, or by the name when the address is 0.
     */
    private HashMap<String, Data> m_data = new HashMap<>();

    /** Data named by data-access events: its first thread, each thread's last access, its locks. */
    private static final class Data
    {
        /**
         * Id of the thread that first touched the data; that thread's accesses alone never start
         * the lockset.
         */
        long m_first;
        HashMap<Long, Long> m_last = new HashMap<>();
        /** The locks held at every access since a second thread came; null before. */
        HashSet<EventDB.Obj> m_locks;
        /**
         * m_written counts only writes seen once the lockset exists; m_reported prevents a second
         * alarm for the same data.
         */
        boolean m_written, m_reported;
    }

    /**
     * Checks the enabled rules of the list from now on. Returns how many of them cannot apply to
     * the program image: the unguarded-data rule needs an executable to instrument.
     */
    int set(Vector rules, String image)
    {
        // Rules keep their list positions, and the stored position is the index that raise writes
        // into m_violatedRule.
        int invalid = 0;
        // All indexes are cleared first, so a rule disabled since the last call stops being
        // checked.
        m_deadlock = m_unguarded = m_objects = m_held = 0;
        for (int i = 0; i < rules.size(); i++) {
            Rule r = (Rule) rules.elementAt(i);
            if (r == null || !r.m_enabled)
                continue;
            if (r.m_name.equals(Rule.DEADLOCK))
                m_deadlock = i;
            else if (r.m_name.equals(Rule.UNGUARDED)) {
                m_unguarded = i;
                // The unguarded-data rule counts as invalid without an image or with a file that
                // is not executable; its index is still stored.
                invalid += image == null || !new File(image).canExecute() ? 1 : 0;
            } else if (r.m_name.equals(Rule.OBJECTS)) {
                m_objects = i;
                m_objectsType = r.m_objectType;
                m_objectsMax = r.m_number;
            } else if (r.m_name.equals(Rule.HELD)) {
                m_held = i;
                m_heldType = r.m_objectType;
                m_heldMax = r.m_number;
            }
        }
        return invalid;
    }

    /** True while the unguarded-data rule is checked. */
    boolean unguardedDataOn()
    {
        return m_unguarded != 0;
    }

    /** A new run. */
    void reset()
    {
        m_pending.clear();
        m_shift = 0;
        m_deadlocked.clear();
        m_data.clear();
    }

    /** The number a trace event takes, after the analysis events queued before it. */
    long number(long eventNum)
    {
        // For example, after two analysis events in this run, trace event 11 becomes 13.
        return eventNum + m_shift;
    }

    /** The next analysis event queued, or null. */
    EventDB.Ev next()
    {
        return m_pending.poll();
    }

    /** Checks the event just applied; objects are the database's, and db finds its events. */
    void check(EventDB.Ev ev, HashMap<Integer, TreeMap<Long, EventDB.Obj>> objects, EventDB db)
    {
        EventData d = ev.m_data;
        String n = d.m_eventName;
        TreeMap<Long, EventDB.Obj> threads = objects.get(20);
        // The threads map is the one under type code 20. t is the event's thread, and o is its
        // object in the map for its type.
        EventDB.Obj t = threads.get(d.m_thread), o = objects.get(d.m_objectType).get(d.m_object);
        // Related event numbers, shared by the checks below; raise empties the set after queueing,
        // so each check starts empty.
        TreeSet<Long> rel = new TreeSet<>();

        // Deadlock: threads that newly wait, around a cycle, for locks the others hold.
        if (m_deadlock != 0) {
            // now gathers every thread that is currently deadlocked. Only threads missing from the
            // previous set add their related events: their wait, the event that made the lock's
            // owner own it, and the readers' events.
            HashSet<EventDB.Obj> now = new HashSet<>();
            for (EventDB.Obj x : threads.values())
                if (x.m_deadlocked && now.add(x) && !m_deadlocked.contains(x)) {
                    rel.add(x.m_waitAt[0]);
                    if (x.m_waitOn.m_ownerAt != null)
                        rel.add(x.m_waitOn.m_ownerAt[0]);
                    for (long[] r : x.m_waitOn.m_readers.values())
                        rel.add(r[0]);
                }
            // Replacing the set lets a thread that leaves a deadlock and enters one again be
            // reported again. If no thread is new, rel is empty and raise does nothing.
            m_deadlocked = now;
            raise(ev, m_deadlock, Rule.DEADLOCK, rel, null);
        }

        // Unguarded data: written by one of its threads, and no lock held at every access since
        // a second thread came.
        if (m_unguarded != 0 && n.startsWith("data.") && ev.m_varName != null) {
            // The address is the key when it is known, so that accesses under different names
            // still meet.
            String key = ev.m_varAddr != 0 ? Long.toHexString(ev.m_varAddr) : ev.m_varName;
            Data v = m_data.get(key);
            if (v == null) {
                m_data.put(key, v = new Data());
                // The first thread is recorded on the first access; it starts no lockset.
                v.m_first = t.m_seq;
            }
            // held collects every object, of any type, that this thread owns or holds as a reader.
            HashSet<EventDB.Obj> held = new HashSet<>();
            for (TreeMap<Long, EventDB.Obj> m : objects.values())
                for (EventDB.Obj x : m.values())
                    if (x.m_owner == t.m_seq || x.m_readers.containsKey(t.m_seq))
                        held.add(x);
            // The lockset starts from the locks held at the first access by another thread, and
            // each later access intersects it. Example: thread 1 writes holding A, so there is no
            // lockset yet and the write is not counted. Thread 2 then reads holding A, and the
            // lockset becomes {A}. Thread 2 then writes holding nothing, so the lockset is empty
            // and written is true: the alarm is raised, and thread 1's last access is related.
            if (v.m_locks != null)
                v.m_locks.retainAll(held);
            else if (t.m_seq != v.m_first)
                v.m_locks = held;
            v.m_written |= v.m_locks != null && n.equals("data.write");
            if (v.m_written && v.m_locks.isEmpty() && !v.m_reported) {
                v.m_reported = true;
                // The related events are the other threads' last accesses; raise adds the current
                // event.
                for (Long s : v.m_last.keySet())
                    if (s != t.m_seq)
                        rel.add(v.m_last.get(s));
                raise(ev, m_unguarded, Rule.UNGUARDED, rel, ev.m_varName);
            }
            // This access is recorded only after the report above, so that the report lists only
            // earlier accesses by other threads.
            v.m_last.put(t.m_seq, d.m_eventNum);
        }

        // Too many objects: one more than the limit of the type (0 any) exists, made by this event.
        if (m_objects != 0 && (t.m_created == d.m_eventNum || o.m_created == d.m_eventNum)) {
            // Counts the live objects of the type, skipping deleted and terminated ones, and
            // collects their creation events.
            int count = 0;
            for (TreeMap<Long, EventDB.Obj> m : objects.values())
                for (EventDB.Obj x : m.values())
                    if ((m_objectsType == 0 || x.m_type == m_objectsType) && !x.m_deleted
                            && x.m_state != EventDB.TERMINATED) {
                        count++;
                        rel.add(x.m_created);
                    }
            // An alarm is raised only on the step from the limit to one more, and only when the
            // newest creation is this event. With a limit of 3, the fourth object raises an alarm
            // and a fifth does not.
            if (count == m_objectsMax + 1 && rel.last() == d.m_eventNum)
                raise(ev, m_objects, Rule.OBJECTS, rel, null);
            // The creation events are dropped when no alarm was raised, so they do not carry into
            // the lock-held check.
            rel.clear();
        }

        // Lock held too long: an unlock ends a hold of a mutex or read-write lock longer than the
        // limit, in milliseconds; its related events are the unlock and the lock.
        if (m_held != 0 && n.endsWith(".unlock") && ev.m_related.length > 1
                && (m_heldType == 0 || m_heldType == o.m_type)) {
            // m_related[1] is taken as the lock event that began the hold.
            EventDB.Ev l = db.event(ev.m_related[1]);
            // The limit times 1000 is compared with the difference of the event times: a limit of
            // 2 flags holds longer than 2000.
            if (d.m_time - l.m_data.m_time > m_heldMax * 1000) {
                rel.add(l.m_data.m_eventNum);
                raise(ev, m_held, Rule.HELD, rel, null);
            }
        }
    }

    /** Queues the analysis event of rule index for ev, when rel holds the events related to ev. */
    private void raise(EventDB.Ev ev, int rule, String name, TreeSet<Long> rel, String arg)
    {
        // A check with no related events raises nothing.
        if (rel.isEmpty())
            return;
        rel.add(ev.m_data.m_eventNum);
        EventDB.Ev a = new EventDB.Ev();
        EventData d = ev.m_data, x = a.m_data;
        // Numbers follow ev in queue order: the first event queued gets ev+1, and a second one in
        // the same check gets ev+2.
        x.m_eventNum = d.m_eventNum + m_pending.size() + 1;
        x.m_time = d.m_time;
        x.m_thread = d.m_thread;
        x.m_object = d.m_object;
        x.m_objectType = d.m_objectType;
        x.m_eventName = "analysis." + name;
        x.m_violatedRule = rule;
        a.m_stack = ev.m_stack;
        // arg, when given, becomes a single argument of type 15, which is text in Value's terms.
        a.m_args = arg == null ? new String[0] : new String[] {arg};
        a.m_argTypes = arg == null ? new int[0] : new int[] {15};
        // m_related starts with the analysis event's own number, followed by the related events in
        // ascending order, ev included.
        a.m_related = new long[rel.size() + 1];
        a.m_related[0] = x.m_eventNum;
        int i = 1;
        for (long r : rel)
            a.m_related[i++] = r;
        m_pending.add(a);
        // Moves every later trace event of the run up by one.
        m_shift++;
        // Emptied so that the next check of the same event starts with no related events.
        rel.clear();
    }
}
