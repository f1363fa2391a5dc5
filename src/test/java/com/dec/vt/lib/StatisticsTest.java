/*
 * Computes statistics, Monitor queries and profiles from a single seven-event trace. run() builds
 * the trace and steps through all seven events. stat reads one named attribute of an object, and
 * ids joins the sequence numbers a query returns. Each test starts from a fresh run().
 */
package com.dec.vt.lib;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Statistics, Monitor queries and profiles computed from a small trace. */
public class StatisticsTest
{
    /** Thread 1 holds mutex 1 from 0.1 s to 0.6 s; thread 2 blocks on it from 0.2 s to 0.7 s. */
    static EventDB run() throws Exception
    {
        EventDB db = EventDBTest.open("1 0 1 thread.create 20:1", "2 0 1 thread.create 20:2",
            "3 100000 1 mutex.lock 18:1 at=f,a.c,3,0x200",
            "4 200000 2 mutex.block.start 18:1 at=g,a.c,9,0x300",
            "5 600000 1 mutex.unlock 18:1",
            "6 700000 2 mutex.lock 18:1 at=g,a.c,10,0x310",
            "7 800000 2 mutex.unlock 18:1", "end 1000000 exit 0");
        // All seven events are applied; the end line is not read, so the run has not ended yet.
        EventDBTest.step(db, 7);
        return db;
    }

    static long stat(EventDB db, int type, long id, String name) throws Exception
    {
        for (Attribute a : db.ObjectGetStats(EventDBTest.key(type, id)))
            if (a.m_name.equals(name))
                return a.m_long;
        // An unknown statistic name fails with the name as the message.
        throw new AssertionError(name);
    }

    static String ids(ObjectStatistics[] found)
    {
        String s = "";
        // Sequence numbers are joined without separators; each query here expects a single object.
        for (ObjectStatistics o : found)
            s += o.m_seqNum;
        return s;
    }

    @Test
    public void statisticValues() throws Exception
    {
        EventDB db = run();
        // Thread 1's CPU time is 0.8 s and thread 2's is 0.1 s, each scaled by 100000.
        assertEquals(80000, stat(db, 20, 1, "CPU Time"));    // seconds * 100000
        assertEquals(10000, stat(db, 20, 2, "CPU Time"));
        assertEquals(50000, stat(db, 20, 2, "Time blocked"));
        // 0.5 s blocked out of 0.8 s is 62.5 %, stored as 6250, which is the percentage times 100.
        assertEquals(6250, stat(db, 20, 2, "Percent time blocked"));
        assertEquals(2, stat(db, 18, 1, "Number of locks"));
        assertEquals(1, stat(db, 18, 1, "Number of blocks"));
        // The mutex is held from 0.1 to 0.6 s and from 0.7 to 0.8 s, which is 0.6 s, or 60000.
        assertEquals(60000, stat(db, 18, 1, "Time held"));
        assertEquals(1, stat(db, 18, 1, "Number of waiters, max"));
        assertEquals(200, stat(db, 18, 1, "Lock rate"));     // 2 per second in the last second
        assertTrue(Arrays.asList(db.ObjectGetStatisticNames(19, 18)).contains("Number of waits"));
        assertEquals(db.ObjectGetStatisticNames(0, 0).length, db.ObjectGetStatisticNames(0, 64).length);
    }

    @Test
    public void monitorQuery() throws Exception
    {
        EventDB db = run();
        // With CPU times of 0.8 and 0.1: > 0.5 gives 1, < 0.5 gives 2, >= 0.8 gives 1, <= 0.1
        // gives 2, and == 0.1 gives 2.
        String[] texts = {"0.5", "0.5", "0.8", "0.1", "0.1"};
        String[] expect = {"1", "2", "1", "2", "2"};
        byte[] ops = {3, 2, 4, 5, 1};                        // > < >= <= ==
        for (int i = 0; i < ops.length; i++)
            assertEquals(expect[i], ids(db.ObjectGetAllByStatistic(20, "CPU Time", ops[i], texts[i], 0)));
        // Operator 4 (>=) with "2" matches mutex 1, which was locked twice.
        ObjectStatistics[] found = db.ObjectGetAllByStatistic(18, "Number of locks", (byte) 4, "2", 0);
        assertEquals(1, found.length);
        assertEquals(4, found[0].m_attr.m_type);
        assertEquals("Unlocked", found[0].m_state);
        try {
            // A value that does not parse as a number throws BadValueException.
            db.ObjectGetAllByStatistic(20, "CPU Time", (byte) 3, "abc", 0);
            fail();
        } catch (BadValueException e) {
        }
    }

    @Test
    public void profile() throws Exception
    {
        EventDB db = run();
        // The buckets are keyed by the lock's location: 0.5 s from 0x200 (thread 1's lock) and 0.1
        // s from thread 2's lock. Their total is the 0.6 s held.
        ProfileBucket[] held = db.ProfileGet("Time held");
        assertEquals(2, held.length);
        assertEquals(0.5, held[0].m_value, 1e-9);             // largest first
        assertEquals(0x200, held[0].m_location[0]);
        assertEquals(0.1, held[1].m_value, 1e-9);
        assertEquals(1, held[1].m_objectSeq);
        assertEquals(18, held[1].m_objectType);
        assertEquals(0.6, db.ProfileGetTotals("Time held")[0].m_value, 1e-9);
        assertEquals(2.0, db.ProfileGetTotals("Number of locks")[0].m_value, 1e-9);
        assertEquals(0x300, db.ProfileGet("Time blocked")[0].m_location[0]);
        db.ProfileEnable("All", 128);                        // threads only: no mutex buckets
        assertEquals(0, db.ProfileGet("Time held").length);
        try {
            // CPU Time has no profile, so asking for it throws BadValueException.
            db.ProfileGet("CPU Time");
            fail();
        } catch (BadValueException e) {
        }
    }
}
