/*
 * Runs an external instrumenter on a program image and tracks whether its .inst copy is current.
 * start launches the command and resets the interrupt flag. output then returns the merged stdout
 * and stderr a line at a time, and finish waits for the command and turns an interruption or a
 * non-zero exit into BrokenConnectException. interrupt may come from another thread while output
 * or finish blocks. finish clears m_command, so output, finish and interrupt throw
 * BadValueException until the next start, and m_previous keeps the last command line per image so
 * it can be offered again.
 */
package com.dec.vt.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The instrumentation of a program image: the instrumenter command (the system property
 * INSTRUMENTER, else "instrument" on the PATH) writes its instrumented copy <image>.inst, whose
 * data-access events the unguarded-data rule needs. One command runs at a time; its output
 * (with its errors) is read a line at a time.
 */
final class Instrumenter
{
    private volatile Process m_command;
    private BufferedReader m_output;
    private volatile boolean m_interrupted;
    /** The command line of the last instrumentation of each image. */
    private final HashMap<String, String> m_previous = new HashMap<>();

    static File copy(String image)
    {
        return new File(image + ".inst");
    }

    /** The image has a copy at least as new as itself. */
    static boolean instrumented(String image)
    {
        File copy = copy(image);
        // A copy modified at the same instant as the image still counts as current, but one older
        // than the image does not, so editing the image calls for a new instrumentation.
        return copy.isFile() && copy.lastModified() >= new File(image).lastModified();
    }

    /** The image to run: its instrumented copy when data events are wanted and it has one. */
    static String image(String image, boolean data)
    {
        return data && instrumented(image) ? copy(image).getPath() : image;
    }

    static String command(String image)
    {
        return System.getProperty("INSTRUMENTER", "instrument") + " -o " + copy(image) + " " + image;
    }

    String previous(String image)
    {
        String command = m_previous.get(image);
        // An image not instrumented since this object was made gets the default command line.
        return command != null ? command : command(image);
    }

    /** Starts the command line (words split at spaces) in dir. */
    void start(String command, String image, String dir) throws ProcessException
    {
        try {
            // Words are split on whitespace with no quoting, so a path containing spaces becomes
            // separate arguments.
            m_command = new ProcessBuilder(command.trim().split("\\s+")).directory(new File(dir))
                .redirectErrorStream(true).start();
        } catch (java.io.IOException e) {
            throw new ProcessException(e.getMessage());
        }
        m_output = new BufferedReader(new InputStreamReader(m_command.getInputStream()));
        m_interrupted = false;
        m_previous.put(image, command);
    }

    /** The next line of output; "" at its end. */
    String output() throws BadValueException, IOException
    {
        if (m_command == null)
            throw new BadValueException("No instrumentation has been started.");
        try {
            String line = m_output.readLine();
            // Every line gets its newline back, so only the end of output yields the empty string;
            // a blank output line comes back as "\n".
            return line == null ? "" : line + "\n";
        } catch (java.io.IOException e) {
            throw new IOException(e.getMessage());
        }
    }

    /** Waits for the command's end: interrupted or failed, it gave no copy. */
    void finish() throws BadValueException, BrokenConnectException
    {
        Process p = m_command;
        if (p == null)
            throw new BadValueException("No instrumentation has been started.");
        // Cleared before waiting, so a second finish, or an interrupt arriving after this point,
        // throws BadValueException instead of acting on this process.
        m_command = null;
        int status;
        try {
            status = p.waitFor();
        } catch (InterruptedException e) {
            // An interrupted wait is reported as status -1, which then fails as a non-zero status.
            status = -1;
        }
        // Checked before the status, so a command killed by interrupt reports the interruption
        // rather than its exit status.
        if (m_interrupted)
            throw new BrokenConnectException("Instrumentation interrupted.");
        if (status != 0)
            throw new BrokenConnectException("The instrumentation command failed (status " + status + ").");
    }

    void interrupt() throws BadValueException
    {
        Process p = m_command;
        if (p == null)
            throw new BadValueException("No instrumentation has been started.");
        m_interrupted = true;
        ProcessControl.destroy(p.toHandle());
    }
}
