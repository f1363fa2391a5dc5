// Stand-in for the program under analysis and its thread library's event hooks: a small
// multithreaded program that reports each of its lock, wait and signal calls in the trace format
// (README "Trace format").
package philo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Random;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Dining philosophers: each of n threads eats rounds times with the forks (mutexes) on its left
 * and right; a butler (a mutex and a condition variable) seats at most n-1 at once.
 * Arguments: [philosophers (5)] [rounds (20)].
 * It records its events in <temp dir>/vt-<pid>.trace, whose first line "# port N" names the
 * loopback port where it sends them, the run so far and then the live ones, to whoever connects.
 * With VT_CHANNEL=port in its environment it also writes them to that loopback port, and its
 * record goes at its end; with VT_SYNC as well, it waits at each event for the acknowledgement
 * (a line) from there. Its instrumented copy (VT_DATA in its environment) also reports its
 * accesses to shared data.
 */
public class Philosophers implements Runnable
{
    static int n;
    static int rounds;
    static ReentrantLock[] forks;
    static ReentrantLock room = new ReentrantLock();
    static Condition seat = room.newCondition();
    static int seated;
    /** Counted without a lock: the unguarded data of the program. */
    static int meals;
    /** A thread-specific key: each philosopher's own meal count. */
    static ThreadLocal<int[]> ownMeals;
    static Random random = new Random();

    int m_id;

    Philosophers(int id)
    {
        m_id = id;
    }

    public static void main(String[] args) throws Exception
    {
        n = args.length > 0 ? Integer.parseInt(args[0]) : 5;
        rounds = args.length > 1 ? Integer.parseInt(args[1]) : 20;
        String channel = System.getenv("VT_CHANNEL");
        Lib.publish(channel == null);
        if (channel != null) {
            Socket s = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(channel));
            Lib.out = Lib.writer(s);
            if (System.getenv("VT_SYNC") != null)
                Lib.ack = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        }
        Lib.created(1, "main");
        Lib.event("mutex.init", "18:1", " name=room");
        Lib.event("cond.init", "19:1", " name=seat");
        ownMeals = ThreadLocal.withInitial(() -> new int[1]);
        Lib.event("key.create", "21:1", " name=own_meals");
        forks = new ReentrantLock[n];
        Thread[] threads = new Thread[n];
        for (int i = 0; i < n; i++) {
            forks[i] = new ReentrantLock();
            Lib.event("mutex.init", "18:" + (i + 2), " name=fork" + i);
        }
        for (int i = 0; i < n; i++)
            (threads[i] = new Thread(new Philosophers(i), "philosopher" + i)).start();
        for (int i = 0; i < n; i++)
            threads[i].join();
        Lib.end();
    }

    public void run()
    {
        Lib.ID.set(m_id + 2);
        Lib.created(m_id + 2, "philosopher" + m_id);
        int left = m_id, right = (m_id + 1) % n;
        for (int r = 0; r < rounds; r++) {
            pause();
            sit();
            Lib.lock(forks[left], left + 2);
            Lib.lock(forks[right], right + 2);
            pause();
            Lib.unlock(forks[right], right + 2);
            Lib.unlock(forks[left], left + 2);
            meals++;
            ownMeals.get()[0]++;
            Lib.data("write", "meals");
            leave();
        }
        Lib.event("thread.exit", "20:" + (m_id + 2), "");
    }

    /** Thinking or eating. */
    static void pause()
    {
        try {
            Thread.sleep(10 + random.nextInt(30));
        } catch (InterruptedException e) {
        }
    }

    static void sit()
    {
        Lib.lock(room, 1);
        while (seated == n - 1)
            Lib.await(seat, 1, 1);
        seated++;
        Lib.data("write", "seated");
        Lib.unlock(room, 1);
    }

    static void leave()
    {
        Lib.lock(room, 1);
        seated--;
        Lib.data("write", "seated");
        Lib.signal(seat, 1);
        Lib.unlock(room, 1);
    }

    /** The thread library's hooks: each call reports its event, with the caller's stack. */
    static class Lib
    {
        static final ThreadLocal<Integer> ID = ThreadLocal.withInitial(() -> 1);
        static final long START = System.nanoTime();
        static final boolean DATA = System.getenv("VT_DATA") != null;
        static PrintWriter out, record;
        /** Synchronized: the acknowledgements of the analysis. */
        static BufferedReader ack;
        static long recorded;
        /** The threads waiting on the condition variable, in the order it wakes them. */
        static ArrayDeque<Integer> waiting = new ArrayDeque<>();

        static PrintWriter writer(Socket s) throws IOException
        {
            return new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
        }

        /** Records the run, and serves it for Attach; a record not kept goes at the end. */
        static void publish(boolean keep) throws IOException
        {
            ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            File f = new File(System.getProperty("java.io.tmpdir"), "vt-" + ProcessHandle.current().pid() + ".trace");
            if (!keep)
                f.deleteOnExit();
            record = new PrintWriter(new FileWriter(f), true);
            record.println("# port " + server.getLocalPort());
            Thread t = new Thread("publisher") {
                public void run() {
                    try {
                        while (true) {
                            Socket s = server.accept();
                            // The run so far from its record, then the live events after it.
                            synchronized (Lib.class) {
                                out = writer(s);
                                Files.readAllLines(f.toPath()).forEach(out::println);
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }

        static synchronized void emit(int thread, String name, String object, String fields)
        {
            String line = ++recorded + " " + (System.nanoTime() - START) / 1000 + " " + thread + " " + name + " " + object + fields;
            record.println(line);
            if (out != null) {
                out.println(line);
                if (out.checkError())
                    out = null;
                try {
                    if (out != null && ack != null && ack.readLine() == null)
                        ack = null;
                } catch (IOException e) {
                    ack = null;
                }
            }
        }

        static synchronized void end()
        {
            String line = "end " + (System.nanoTime() - START) / 1000 + " exit 0";
            record.println(line);
            if (out != null)
                out.println(line);
        }

        static void event(String name, String object, String fields)
        {
            StringBuilder b = new StringBuilder(fields);
            for (StackTraceElement e : Thread.currentThread().getStackTrace())
                if (e.getClassName().equals(Philosophers.class.getName()))
                    b.append(" at=").append(frame(e));
            emit(ID.get(), name, object, b.toString());
        }

        /** The creation of thread id, reported as the main thread's, starting at its caller. */
        static void created(int id, String name)
        {
            // Called by the new thread itself at the top of run, yet emitted as thread 1, so a
            // philosopher's create event always comes before its own events but may come after
            // other philosophers' events, unlike a creator that reports a thread before starting
            // it; start names the frame that called created, run for a philosopher and main for
            // thread 1.
            emit(1, "thread.create", "20:" + id, " name=" + name + " start=" + frame(Thread.currentThread().getStackTrace()[2]));
        }

        static String frame(StackTraceElement e)
        {
            // The address puts the low 16 bits of the method name's hash above the line number, so
            // a frame gets the same value on every run but it is no code address; a negative line
            // number (none known) sets every bit, and one above 65535 would spill into the hash
            // bits.
            long address = (e.getMethodName().hashCode() & 0xffffL) << 16 | e.getLineNumber();
            return e.getMethodName() + "," + e.getFileName() + "," + e.getLineNumber() + ",0x" + Long.toHexString(address);
        }

        /** With data events on, the calling thread's access to the shared variable var. */
        static void data(String access, String var)
        {
            if (DATA)
                event("data." + access, "20:" + ID.get(), " var=" + var + ",0x" + Integer.toHexString(var.hashCode()));
        }

        static void lock(ReentrantLock m, int id)
        {
            if (!m.tryLock()) {
                event("mutex.block.start", "18:" + id, "");
                m.lock();
            }
            event("mutex.lock", "18:" + id, "");
        }

        static void unlock(ReentrantLock m, int id)
        {
            event("mutex.unlock", "18:" + id, "");
            m.unlock();
        }

        static void await(Condition c, int id, int mutex)
        {
            waiting.addLast(ID.get());
            event("cond.wait.start", "19:" + id, " with=18:" + mutex);
            c.awaitUninterruptibly();
            event("cond.wait.end", "19:" + id, " with=18:" + mutex);
        }

        static void signal(Condition c, int id)
        {
            Integer w = waiting.pollFirst();
            event("cond.signal", "19:" + id, w == null ? "" : " with=20:" + w);
            c.signal();
        }
    }
}
