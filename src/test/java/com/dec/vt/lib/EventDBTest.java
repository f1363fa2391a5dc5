/*
 * Exercises EventDB without the GUI. open writes trace lines to a temporary file and loads them
 * with FileOpen. step advances with EventGetNext(0) and requires an event every time, and the
 * assertions read thread states, relations, object states and summary counters between steps.
 * Relation and summary values are compared as the raw codes EventDB returns. The live tests start
 * a program whose events arrive over a socket, and nextTimesOut feeds a line through accept.
 */
package com.dec.vt.lib;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Replays traces written here and checks the states, relations and summaries the views show. */
public class EventDBTest
{
    static EventDB open(String... lines) throws Exception
    {
        File f = File.createTempFile("trace", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), Arrays.asList(lines));
        // The same constructor arguments serve every test; FileOpen then supplies the events.
        EventDB db = new EventDB(null, null, null, null, "test");
        db.FileOpen(f.getPath());
        return db;
    }

    static void step(EventDB db, int events) throws Exception
    {
        // A timeout of 0 does not wait; a null return fails the step.
        for (int i = 0; i < events; i++)
            assertNotNull(db.EventGetNext(0));
    }

    static ObjectData key(int type, long id)
    {
        return new ObjectData((byte) type, id);
    }

    static long state(EventDB db, long thread)
    {
        // Each row is {thread id, state}; -1 means the thread is not in the snapshot yet.
        for (long[] t : db.WarpGetThreadState())
            if (t[0] == thread)
                return t[1];
        return -1;
    }

    /** "relation type:object id" of each relation, in order. */
    static String relations(EventDB db, int type, long id) throws Exception
    {
        String s = "";
        // Each relation becomes "type:sequence"; joining with spaces and trimming gives a string
        // such as "1:2 2:1 64:1 128:2".
        for (Relationship r : db.ObjectGetRelations(key(type, id), -1))
            s += r.m_relationType + ":" + r.m_seqNum + " ";
        return s.trim();
    }

    @Test
    public void ownerWaitersAndStates() throws Exception
    {
        EventDB db = open("1 0 1 thread.create 20:1",
            "2 10 1 thread.create 20:2 start=worker,w.c,5,0x100",
            "3 20 1 mutex.lock 18:1 at=f,a.c,3,0x200",
            "4 30 2 mutex.block.start 18:1 at=g,a.c,9,0x300",
            "5 50 1 mutex.unlock 18:1",
            "6 60 2 mutex.lock 18:1",
            "7 70 2 cond.wait.start 19:1 with=18:1",
            "8 80 1 cond.signal 19:1 with=20:2",
            "9 90 2 cond.wait.end 19:1",
            "10 100 2 thread.exit 20:2",
            "end 120 exit 0");
        step(db, 2);
        assertEquals(3, state(db, 2));                      // created, not yet run
        step(db, 2);
        assertEquals(1, state(db, 1));
        // After four events, thread 1 holds mutex 1 and thread 2 has blocked on it, which gives
        // state 0x20.
        assertEquals(0x20, state(db, 2));
        assertEquals("1:2 2:1 64:1 128:2", relations(db, 18, 1)); // waiter, owner, made by, last
        assertEquals("8:1 64:1 128:1", relations(db, 20, 2));
        assertEquals("Blocked", db.ObjectGetState(key(20, 2)));
        // Summary index 10 stays 0 here; deadlockIsCounted shows it reach 2 once two threads block
        // on each other.
        long[] s = db.SummaryGet(1, 0);
        assertEquals(2, s[1]);
        assertEquals(1, s[8]);
        assertEquals(1, s[11]);
        assertEquals(0, s[10]);
        step(db, 2);
        assertEquals("2:2 64:1 128:2", relations(db, 18, 1));
        assertEquals(1, state(db, 2));
        // The lock at event 6 relates back to the block that started at event 4, and the event's
        // own number comes first.
        assertArrayEquals(new long[] {6, 4}, db.EventGetRelatedEvents(db.EventGetData(6)));
        // cond.wait.start at event 7 names mutex 1 with with=18:1, so mutex 1 is unlocked while
        // thread 2 waits.
        step(db, 1);
        assertEquals(2, state(db, 2));
        assertEquals("Unlocked", db.ObjectGetState(key(18, 1)));
        assertEquals("1:2 32:1 64:2 128:2", relations(db, 19, 1));
        step(db, 1);
        assertEquals(3, state(db, 2));
        assertEquals("32:1 64:2 128:1", relations(db, 19, 1));
        step(db, 1);
        assertEquals(1, state(db, 2));
        assertEquals("2:2 64:1 128:2", relations(db, 18, 1));
        step(db, 1);
        assertEquals(5, state(db, 2));
        assertEquals(1, db.SummaryGet(1, 0)[9]);
        // the snapshot at an earlier event, and the start routine's source
        assertEquals(0x20, db.WarpGetThreadState(4)[1][1]);
        assertEquals(2, db.WarpGetThreadState(7)[1][1]);
        assertEquals(1, db.WarpGetThreadState(1).length);
        // The address 0x100 from start=worker,w.c,5,0x100 maps back to the routine named worker,
        // with source.
        Location l = db.AddressGetLocation(db.ObjectGetStartRoutineAddress(key(20, 2)));
        assertTrue(l.hasSource());
        assertEquals("worker", l.m_name);
        assertEquals("g", db.EventGetLocation(db.EventGetData(4))[0].m_name);
        // Past the end line, EventGetNext throws EOFException. "exit 0" gives status 1 here,
        // "killed 9" gives 2 in deadlockIsCounted, and a missing end line gives 0 in badFiles.
        try {
            db.EventGetNext(0);
            fail();
        } catch (EOFException e) {
            assertEquals(1, db.ProcessGetStatus());
        }
    }

    @Test
    public void deadlockIsCounted() throws Exception
    {
        // Each thread locks one mutex and then blocks on the other's, closing a cycle at event 6.
        EventDB db = open("1 0 1 thread.create 20:1", "2 0 1 thread.create 20:2",
            "3 10 1 mutex.lock 18:1", "4 20 2 mutex.lock 18:2",
            "5 30 1 mutex.block.start 18:2", "6 40 2 mutex.block.start 18:1", "end 50 killed 9");
        step(db, 5);
        // After five events only thread 1 is blocked, so there is no cycle yet; the sixth event
        // closes it and the counter becomes 2.
        assertEquals(0, db.SummaryGet(1, 0)[10]);
        step(db, 1);
        long[] s = db.SummaryGet(1, 0);
        assertEquals(2, s[10]);
        assertEquals(2, s[11]);
        // A deadlocked thread reads 0x30, not the 0x20 of a plain block.
        assertEquals(0x30, state(db, 1));
        assertEquals("Deadlocked", db.ObjectGetState(key(20, 2)));
        try {
            db.EventGetNext(0);
            fail();
        } catch (EOFException e) {
            assertEquals(2, db.ProcessGetStatus());
        }
    }

    @Test
    public void badFiles() throws Exception
    {
        EventDB db = new EventDB(null, null, null, null, "test");
        try {
            db.FileOpen("/nonexistent/trace.txt");
            fail();
        } catch (FileNotFoundException e) {
        }
        try {
            // A non-numeric time on the second line is rejected, and the message carries that
            // line's number between colons.
            open("1 0 1 thread.create 20:1", "2 x 1 mutex.lock 18:1", "end 5 exit 0");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(":2:"));
        }
        try {
            // Event numbers must run on without gaps: 3 after 1 is rejected.
            open("1 0 1 thread.create 20:1", "3 5 1 mutex.lock 18:1", "end 5 exit 0");
            fail();
        } catch (IOException e) {
        }
        File f = File.createTempFile("trace", ".txt");
        f.deleteOnExit();
        // Without an end line FileOpen throws LogFileException, yet the database keeps the file
        // open and replays both events.
        Files.write(f.toPath(), Arrays.asList("1 0 1 thread.create 20:1", "2 5 1 mutex.lock 18:1"));
        try {
            db.FileOpen(f.getPath());
            fail();
        } catch (LogFileException e) {
        }
        step(db, 2);                                         // still open: it replays
        try {
            db.EventGetNext(0);
            fail();
        } catch (EOFException e) {
            assertEquals(0, db.ProcessGetStatus());          // the run's end is unknown
        }
    }

    /** Starts the program and takes in its events: "number name ..." of each, to the run's end. */
    static String live(EventDB db, String program, String... args) throws Exception
    {
        // The image, init and start calls go in this order. A timed-out EventGetNext returns null
        // and the loop keeps waiting, so only EOFException ends it.
        db.ProcessSetImage(program);
        db.ProcessInit(null, null);
        db.ProcessStart(args, null);
        String s = "";
        try {
            for (EventData d; ; )
                if ((d = db.EventGetNext(1000)) != null)
                    s += d.m_eventNum + " " + d.m_eventName + " ";
        } catch (EOFException e) {
            return s.trim();
        }
    }

    @Test
    public void eventClassesLeaveOutTheirEvents() throws Exception
    {
        // The script connects with bash's /dev/tcp to the localhost port in VT_CHANNEL and copies
        // the trace file into that connection, so the database receives these lines as events from
        // a live program.
        File trace = File.createTempFile("live", ".trace"), program = new File(trace + ".sh");
        trace.deleteOnExit();
        program.deleteOnExit();
        Files.write(trace.toPath(), Arrays.asList("1 0 1 thread.create 20:1 name=main",
            "2 10 1 mutex.init 18:1 name=libc system", "3 20 1 key.create 21:1", "4 30 1 once.init 20:1",
            "5 40 1 thread.suspend 20:1", "6 45 1 thread.resume 20:1", "7 50 1 mutex.lock 18:1",
            "8 60 1 mutex.init 18:2 name=m", "9 70 1 mutex.lock 18:2", "end 80 exit 0"));
        Files.write(program.toPath(), Arrays.asList("#!/bin/bash",
            "exec 3<>/dev/tcp/localhost/$VT_CHANNEL", "cat " + trace + " >&3"));
        program.setExecutable(true);
        EventDB db = new EventDB(null, null, null, null, "test");
        assertTrue(live(db, program.getPath()).startsWith("1 thread.create 2 mutex.init 3 key.create 4 once.init"));
        // Thread state, once-only, key and C library events off: the rest are numbered on.
        db.ProcessEnableEvents(0xFFFF & ~(0x40 | 0x20 | 4 | 0x1000));
        // The libc mutex, its lock, the key, once, suspend and resume events are dropped; the kept
        // events are renumbered 1, 2, 3. Only mutex 2 is then known, and there are no keys.
        assertEquals("1 thread.create 2 mutex.init 3 mutex.lock", live(db, program.getPath()));
        assertEquals(1, db.ProcessGetStatus());
        assertEquals("[2]", Arrays.toString(db.ObjectGetAll(18, 3)));
        assertEquals(0, db.ObjectGetAll(21, 3).length);
    }

    /** Synchronized, the program waits at each event until the analysis has applied it. */
    @Test
    public void synchronizedProgramIsHeld() throws Exception
    {
        EventDB db = new EventDB(null, null, null, null, "test");
        db.ProcessSetImage(new File("stubs/philosophers").getAbsolutePath());
        db.ProcessEnableSynchEvents(0xFFFF);
        db.ProcessInit(null, null);
        db.ProcessStart(new String[] {"2", "50"}, null);
        // The child process is found by its command line; get() throws if no such child has
        // started.
        ProcessHandle p = ProcessHandle.current().descendants().filter(h -> h.info().commandLine()
            .orElse("").contains("philo.Philosophers 2 50")).findFirst().get();
        File record = new File(System.getProperty("java.io.tmpdir"), "vt-" + p.pid() + ".trace");
        for (int i = 0; i < 20; i++)
            assertNotNull(db.EventGetNext(2000));
        // The pause gives the held program time to write the next event to its record file.
        Thread.sleep(500);
        // Its port line, the 20 events applied and the next one, which waits.
        assertEquals(22, Files.readAllLines(record.toPath()).size());
        assertNotNull(db.EventGetNext(2000));
        assertNotNull(db.EventGetNext(2000));
        // The program is stopped so it does not outlive the test while held at an event.
        db.ProcessTerminate();
    }

    @Test
    public void nextTimesOut() throws Exception
    {
        EventDB db = new EventDB(null, null, null, null, "test");
        long t = System.currentTimeMillis();
        // With no file and no process, EventGetNext(200) waits and returns null; the 150 ms lower
        // bound leaves room for timer slack.
        assertNull(db.EventGetNext(200));
        assertTrue(System.currentTimeMillis() - t >= 150);
        // A line handed in through accept is returned by the next call; after that, a timeout of 0
        // returns null at once.
        db.accept("1 0 1 thread.create 20:1");
        assertEquals("thread.create", db.EventGetNext(200).m_eventName);
        assertNull(db.EventGetNext(0));
    }
}
