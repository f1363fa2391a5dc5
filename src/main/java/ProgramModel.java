/*
 * Drives event playback from an EventDB, either replaying a log file or running or attaching to a
 * live process, on a background "VT Engine" thread. That thread waits on m_runningLatch, then
 * loops in handleEvents pulling events, honouring the pause latch, the sleep or timeout speed
 * setting and the termination flag. It hands each result to the views through ViewUpdater on the
 * AWT thread. openLogfile and runProgram run on the AWT thread; they reset the caches, set m_state
 * and open the latches, while stop closes the pause latch and terminateProgram sets the flag under
 * TERM_LOCK. connectTo must run before any EventDB call, and a ControlPanel must be registered
 * before go, stop or any view update.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.BrokenConnectException;
import com.dec.vt.lib.EOFException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.InvalidDataException;
import com.dec.vt.lib.LogFileException;
import com.dec.vt.lib.NYIException;
import com.dec.vt.lib.NoSuchPidException;
import com.dec.vt.lib.NoSymbolException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.RemoteExec;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

//******************************************************************************
public final class  ProgramModel
                    implements Runnable
{
	// ********************
    //     CONSTRUCTOR
    // ********************
    private ProgramModel()
    {
        m_internalError = new InternalErrorDialog();
        m_runningLatch = new Latch();
        m_pauseLatch = new Latch();
        m_views = new Vector();

        m_programFile = "";
        m_logFile = "";

        // The engine thread runs this object's run loop, at a priority one step below the creating
        // thread's.
        m_thread = new Thread(this, "VT Engine");
		m_thread.setPriority(m_thread.getPriority() - 1);
        
        // Once started, run waits at m_runningLatch.enter until openLogfile or runProgram opens
        // that latch.
        m_thread.start();

        m_state = STATE_INVALID;
    }   // ProgramModel()
    
    /**
     * setup our connection to the event database.
     * @param host  the remote host name; null if running locally.
     * @param eventDBFile the eventDBFile path on the host.
     */
    public void connectTo(String host, String user, String eventDBFile, RemoteExec remoteExec) 
    		throws Exception
    {
        // A null host is what runningRemotely reports as local.
        m_remoteHost = host;
        m_remoteUser = user;
        m_eventDB = new EventDB(host, user, eventDBFile, remoteExec, BasicUtils.getVersion());
    }
    
    // ********************
    //     GETTERS/SETTERS
    // ********************
    public static ProgramModel getInstance()
    {
        return m_pmInstance;
    }
    
    // **************************
    //        PUBLIC METHODS
    // **************************
    public EventData getEventData(long ev)
        throws OutOfScopeException, IOException
    {
        return m_eventDB.EventGetData(ev);
    }
    
    /**
     * Static shortcut to the singleton's EventDB, which stays null until connectTo has run.
     */
    public static EventDB getEventDB()
    {
    	return m_pmInstance.m_eventDB;
    }
    
    /**
     * Opening both latches lets the engine thread past its running wait and out of any pause; m_cp
     * must already be registered.
     */
    public void go()
    {
        m_runningLatch.open();
        m_pauseLatch.open();
        m_cp.setStarted();
    }
    
    /**
     * Does exactly what go does.
     */
    public void ready()
    {
        m_runningLatch.open();
        m_pauseLatch.open();
        m_cp.setStarted();
    }
    
    /**
     * With the pause latch closed, the next handleEvents pass sees pausing, sends one update and
     * blocks on the pause latch.
     */
    public void stop()
    {
        m_pauseLatch.close();
        m_cp.setStopped();

        // Only the sleep mode is interrupted, so a thread inside Thread.sleep wakes and notices
        // the pause at once; in timeout mode it is waiting in EventGetNext instead.
        if (m_eventSleep != 0)
            m_thread.interrupt();
    }
    
    /**
     * At EOF the span is fixed: a start at 1000 ms and an end at 4000 ms gives 3000. When invalid
     * it is 0, and otherwise it is the time elapsed so far.
     */
    public long getAnalysisTime()
    {
        if (m_state == STATE_AT_EOF)
            return m_endTime - m_startTime;
		else if (m_state == STATE_INVALID)
			return 0;
        return System.currentTimeMillis() - m_startTime;
    }
    
    /**
     * A ControlPanel or EventWindow replaces any earlier one in its own field; other views are
     * appended to m_views with no duplicate check.
     */
    public void register(ViewInterface view)
    {
        if (view instanceof ControlPanel)
            m_cp = (ControlPanel) view;
        else if (view instanceof EventWindow)
            m_ew = view;
        else
            m_views.addElement(view);
    }

    /**
     * Removal runs on the AWT thread, where ViewUpdater.run walks m_views; a ControlPanel passed
     * here is not cleared from m_cp.
     */
    public void unregister(ViewInterface view)
    {
        final ViewInterface viewFinal = view;
        try
        {
            AWTThreadProxy.runOnAWTThread(new AWTRunnable()
            {
                public void run()
                {
                    if (viewFinal instanceof EventWindow)
                       m_ew = null;
                    m_views.removeElement(viewFinal);
                }
            });
        }
        catch (Exception ex)
        {
            // Terminate in the error dialog ends the program with status 1, here and in the
            // other handlers.
            if (m_internalError.displayError(ex) == InternalErrorDialog.SELECTION_TERMINATE)
                System.exit(1);
        }
    }

    /**
     * Each pass of this endless loop handles one log or program run, from the moment the running
     * latch opens until m_state leaves the running states.
     */
    public void run()
    {
        while (true)
        {
            // A new log file/program has been opened
            try
            {
                m_runningLatch.enter();
                handleEvents();
            }
            catch (Throwable ex)
            {
                // Any Throwable from handleEvents is shown first; if the run goes on, the views
                // get a forced update with no event.
                if (m_internalError.displayError(ex) == InternalErrorDialog.SELECTION_TERMINATE)
                    System.exit(1);
                
                Debug.out.println("Event gathering thread took exception " + ex);
                if (Debug.isDebugMode())
                	ex.printStackTrace();
                
                try
                {
                    AWTThreadProxy.runOnAWTThread( new AWTRunnable()
                                                       {
                                                           public void run()
                                                           {
                                                                m_viewUpdateProxy.updateViews(true, null, STATE_AT_EOF);
                                                           }
                                                       });
                }
                catch (Exception ex2)
                {
                    if (m_internalError.displayError(ex2) == InternalErrorDialog.SELECTION_TERMINATE)
                        System.exit(1);
                }
            }

            // Done running log/program (i.e. about to change)
            m_runningLatch.close();

            // Marks the control panel invalid once the run is over, before the loop waits for the
            // next one.
            m_cp.setInvalid();
        }
    }
    
    // **************************
    //      PRIVATE METHODS
    // **************************
    private void reset()
    {
        // Clears the ViewHandler, VTDatabase and EventCache singletons on the AWT thread, so no
        // data from the previous run remains.
        try
        {
            AWTThreadProxy.runOnAWTThread(new AWTRunnable()
                {
				public void run()
				{
					ViewHandler.getInstance().reset();
					VTDatabase.getInstance().reset();
					EventCache.getInstance().reset();
				}
			});
        }
        catch (Exception ex)
        {
            if (m_internalError.displayError(ex) == InternalErrorDialog.SELECTION_TERMINATE)
                System.exit(1);
        }

    }

    private void handleEvents()
    {
        EventData ev = null;
        boolean doUpdate = true;
        int eventMask;
        
        // The loop ends only when a pass sets STATE_AT_EOF, on termination, EOF or an IO error.
        while (m_state == STATE_RUNNING_LOG
                || m_state == STATE_RUNNING_PROGRAM)
        {
            // Paused exactly when the pause latch is closed; it is read once per pass, so a stop
            // takes effect on the next pass.
            boolean pausing = !m_pauseLatch.getState();
            eventMask = EVENT_M_NONE;
            ev = null;

            // Check if we should wait for pause to be removed
            if (pausing)
                eventMask |= EVENT_M_PAUSING;

            // Check if the user has changed the speed
            if (m_eventSleep != 0 && !pausing)
            {
                try
                {
                    // Sleep mode, taken when speed is below 5; an interrupt from stop ends the
                    // sleep early and is otherwise ignored.
                    Thread.sleep(m_eventSleep);
                }
                catch (InterruptedException ex)
                {
                }
            }

            // Yield to show the current event state
            Thread.yield();

            // Now check if termination has been requested
            if (m_terminationRequested)
            {
                // The mask is assigned rather than OR-ed, so a pending pause bit is dropped from
                // this final update.
                Debug.out.println("termination requested");
                m_endTime = System.currentTimeMillis();
                eventMask = EVENT_M_PROCESS_TERMINATED;
                m_state = STATE_AT_EOF;
                doUpdate = true;
            }

            else if (!pausing)
            {
                try
                {
                    // Holding TERM_LOCK makes the flag check and EventGetNext atomic with respect
                    // to terminateProgram, which sets the flag under the same lock.
                    synchronized(TERM_LOCK)
                    {
	                    // handled at the top of the next pass
	                    if (m_terminationRequested)
							continue;
						// The timeout comes from setSpeed and is 0 in sleep mode.
						ev = m_eventDB.EventGetNext(
							m_eventTimeout);
					}
                    // No event arrived in time; because doUpdate is false, only the control panel
                    // and event window are updated with a null event.
                    if (ev == null)	// true on timeout
		            	Thread.yield();
                }
                catch (EOFException ex)
                {
                    Debug.out.println("at EOF");
                    m_endTime = System.currentTimeMillis();
                    try
                    {
                        // Fetches the last event for the final display; a BadValueException leaves
                        // ev null.
                        ev = m_eventDB.EventGetCurrent();
                    }
                    catch (BadValueException ex2)
                    {
                    }
                    // Status 1 is reported as a normal EOF and any other status as a terminated
                    // process.
                    switch (m_eventDB.ProcessGetStatus())
                    {
                    case 1:
                        eventMask |= EVENT_M_EOF;
                        Debug.out.println("process finished successfully");
                        break;
                    default:
                        eventMask |= EVENT_M_PROCESS_TERMINATED;
                        Debug.out.println("process terminated");
                    }
                    m_state = STATE_AT_EOF;
                    doUpdate = true;
                }
                catch (IOException ex)
                {
                    // Print the error message and terminate the process.
                    // Take the update to the "Process terminated" state.
                    Debug.out.println("unexpected IO Exception -- process terminated");
	        		// Reports the IO error through MessageHandler before moving to the terminated
	        		// state.
	        		MessageHandler.getInstance().handleMessage(ControlPanel.getFrame(),
	        			new Message(0), ex);
                    m_endTime = System.currentTimeMillis();
                    try
                    {
                        ev = m_eventDB.EventGetCurrent();
                    }
                    catch (VTException ex2)
                    {
                    }
                    doUpdate = true;
                    m_state = STATE_AT_EOF;
                    eventMask |= EVENT_M_PROCESS_TERMINATED;
                }
                catch (VTException ex)
                {
                    // For other VTExceptions m_state is unchanged, so the loop carries on after
                    // forcing a full update.
                    Debug.out.println("unexpected VTException");
                    doUpdate = true;
                    if (m_internalError.displayError(ex) == InternalErrorDialog.SELECTION_TERMINATE)
                        System.exit(1);
                }
            }
            // Paused passes and passes flagged by doUpdate ask for a full update; doUpdate starts
            // true, so the first pass of each run does too.
            m_viewUpdateProxy.updateViews(pausing || doUpdate, ev, eventMask);
            doUpdate = false;

            // Blocks after the pause update has been sent; go or terminateProgram reopens the
            // latch.
            if (pausing && !m_terminationRequested)
                m_pauseLatch.enter();
        }
        // Clears the flag once the loop has ended, so the next run starts without a pending
        // termination.
        if (m_terminationRequested)	// all over and done with
            m_terminationRequested = false;
    }   // handleEvents()

    /**
     * A single shared instance: updateViews stores its arguments in fields, then hands itself to
     * the AWT thread, where run reads them.
     */
    private class ViewUpdater implements AWTRunnable
    {
        /**
         * Event number of the last full update, used to skip a repeat full update for the same
         * event; -1 means none yet.
         */
        long lastEventNum = -1;
        boolean all;
        int action;
        EventData event;
        int eventState;
        
        void updateViews(boolean all, EventData event, int eventState)
        {
            this.all = all;
            action = 0;
            // Action is 0 when there is no event.
            if (event != null)
                action = event.m_action;
            this.event = event;
            this.eventState = eventState;
            try
            {
                AWTThreadProxy.runOnAWTThread(this);
            }
            catch (Exception ex)
            {
                if (m_internalError.displayError(ex) == InternalErrorDialog.SELECTION_TERMINATE)
                    System.exit(1);
            }
        }
        
        /**
         * Each view's exception is handled on its own, so unless the user chooses Terminate the
         * remaining views are still updated.
         */
        private void updateView(ViewInterface view)
        {
            try
            {
                view.updateNow(action, event, eventState);
            }
            catch (Exception ex)
            {
                if (m_internalError.displayError(ex) == InternalErrorDialog.SELECTION_TERMINATE)
                    System.exit(1);
            }
        }

        public void run()
        {
            long eventNum = -1;

            if (event != null)
                eventNum = event.m_eventNum;
            else
            {
                try
                {
                    // Without an event it falls back to the current event; any failure leaves the
                    // number at -1.
                    eventNum = m_eventDB.EventGetCurrent().m_eventNum;
                }
                catch (Exception ex)
                {
                }
            }
    
            // m_lastFullUpdate starts at 0, so the first run always forces a full update.
            long currentTime = System.currentTimeMillis();
            // A full update is forced if more than m_updateTime ms have passed since the last one,
            // 5000 by default.
            if ((currentTime - m_lastFullUpdate) > m_updateTime)
                this.all = true;
    
            // The control panel and event window are updated on every call, full or not.
            updateView(m_cp);
            
            if (m_ew != null)
                updateView(m_ew);
            
            if (!this.all)
                return;
    
            // Two paused passes both at event 57 send only one full update; the second returns
            // here.
            if (lastEventNum != -1)
            {
                if (lastEventNum == eventNum)
                    return;
                }

                // The timestamp and the event number move only when a full update really goes out.
                m_lastFullUpdate = currentTime;
                lastEventNum = eventNum;
    
            // Now, update the data display.
            Enumeration en = m_views.elements();
            while (en.hasMoreElements())
                updateView((ViewInterface) en.nextElement());
        }
    }
    
    /**
     * Runs ProcessEnableEvents and then ProcessAttach, or ProcessInit and
     * ProcessStart, in a worker thread.  This lets the calling AWT event
     * thread keep the UI responsive while these operations proceed.
     */
    static class ProgramRunThread extends Thread {
        /**
         * The model whose EventDB this worker drives and whose start time it sets.
         */
        private ProgramModel programModel;
        private volatile VTException m_exception;
        private volatile String[] argv;
        private volatile String[] envp;
        private volatile int pid;
    	private volatile Runnable runnable;

        /**
         * The thread starts itself as soon as it is constructed.
         */
        public ProgramRunThread(ProgramModel programModel, final String[] argv,
        		final String[] envp, final int pid, Runnable runnable) {
    		super("Program Waiter");
    		this.programModel = programModel;
    		this.argv = argv;
    		this.envp = envp;
    		this.runnable = runnable;
    		this.pid = pid;
    		start();
		}

		/**
		 * Do the blocking operations.
		 */
        public void run() {
        	// Events are enabled first, then the start time is taken; a nonzero pid attaches to
        	// that process, otherwise the program is initialised and started with argv and envp.
        	m_exception = null;
        	try {
		        programModel.m_eventDB.ProcessEnableEvents(GlobalState.getInstance()
		            .GetEventClasses());
				programModel.m_startTime = System.currentTimeMillis();
		        if (pid != 0)
		        	programModel.m_eventDB.ProcessAttach(pid);
				else {
					programModel.m_eventDB.ProcessInit(argv, envp);
			        programModel.m_eventDB.ProcessStart(argv, envp);
				}
	        } catch (VTException e) {
	        	// The failure is kept for throwException instead of ending the thread.
	        	m_exception = e;
	        }
			// The callback runs whether or not the calls succeeded, so the waiting runProgram
			// always sees m_programRunning become true.
			runnable.run();
		}

		/**
		 * Rethrows a stored failure on the caller's thread; it does nothing if the worker
		 * succeeded.
		 */
		void throwException() throws VTException, BadValueException,
				ProcessException, FileNotFoundException {
			if (m_exception != null)
				throw m_exception;
		}
	}
    
    // *********************
    //         DATA
    // *********************
    private Thread              m_thread;
    /**
     * Null until connectTo has run.
     */
    private EventDB             m_eventDB;

    /**
     * Open means playing and closed means paused; isStopped reads it.
     */
    private Latch               m_pauseLatch;
    /**
     * Gates the engine thread between runs.
     */
    private Latch               m_runningLatch;

    private String              m_logFile;
    private String              m_programFile;

    /**
     * Reported by getProgramFile; setProgramFile can change it apart from m_programFile.
     */
    private String              m_runningProgramFile;
	/**
	 * EventGetNext timeout in milliseconds; setSpeed sets it to 0 in sleep mode.
	 */
	private long                m_eventTimeout = 500;
    /**
     * Milliseconds to sleep before each event in slow mode; 0 selects timeout mode.
     */
    private int                 m_eventSleep;
    /**
     * Longest gap, in milliseconds, before ViewUpdater forces a full update.
     */
    private int                 m_updateTime = 5 * 1000;
    
    public static final int STATE_INVALID          = 0;
    public static final int STATE_RUNNING_LOG      = 2;
    public static final int STATE_RUNNING_PROGRAM  = 3;
    public static final int STATE_AT_EOF           = 4;
    
    private int                 m_state;
    private long                m_startTime;
    private long                m_endTime;
    /**
     * Written on the AWT thread and read on the engine thread.
     */
    private volatile boolean                 m_terminationRequested = false;
    private InternalErrorDialog m_internalError;
    private ViewHandler         m_viewHandler = ViewHandler.getInstance();
    
    /**
     * Built when the class loads, which also starts the engine thread.
     */
    private static ProgramModel m_pmInstance = new ProgramModel();

    // remote host where analyzed exe is running, if remote.
    // Else, null if program is local.
    private String m_remoteHost;
    private String m_remoteUser;

    /**
     * Bits that can be OR-ed together: a pause at EOF gives 1 | 2 = 3.
     */
    public static final int EVENT_M_NONE                = 0;
    public static final int EVENT_M_PAUSING             = 1;
    public static final int EVENT_M_EOF                 = 2;
    public static final int EVENT_M_PROCESS_TERMINATED  = 4;
    
    private long                m_lastFullUpdate;
    
    /**
     * Shared by handleEvents and run's error path to send updates.
     */
    ViewUpdater                 m_viewUpdateProxy = new ViewUpdater();

    private Vector              m_views;
    private ControlPanel        m_cp;
    private ViewInterface       m_ew;
    /**
     * Guards the termination flag against the engine thread's check before EventGetNext.
     */
    Object                      TERM_LOCK = new Object();
    /**
     * Set by the worker's callback and polled by runProgram.
     */
    private volatile boolean     m_programRunning;
    
    private QuestionDialog createWaitDialog(final Component currentComponent, final String programFile,
					final String buttonText)
	{
    	Frame owner = Util.getParentFrame(currentComponent);
    	// The first button carries buttonText; runProgram treats an answer of 0 as that button.
    	return new QuestionDialog(owner,
			"Waiting for Application to Connect", null, new String[] {
			"Program " + programFile + " is not yet generating events.",
			"This is normal if the application takes more than a few",
			"seconds to startup, and this box will automatically",
			"dismiss when the application connects.", "Please wait." },
			new String[] { buttonText, null }, 1, 228L);
	}

    /**
     * Start the program (or attach to the process) on a worker thread,
     * showing a wait prompt if it has not connected within ten seconds.
     * @param programFile
     * @param argv
     * @param envp
     * @param pid
     * @throws BadValueException
     * @throws ProcessException
     * @throws com.dec.vt.lib.FileNotFoundException
     * @throws NYIException
     * @throws NoSuchPidException
     * @throws NoSymbolException
     * @throws InvalidDataException
     * @throws BrokenConnectException
     * @throws VTException
     */
    public void runProgram(final Component component, final String programFile, final String[] argv,
			    final String[] envp, final int pid)
	throws BadValueException, ProcessException,
    FileNotFoundException, NYIException, NoSuchPidException,
	NoSymbolException, InvalidDataException, BrokenConnectException,
	VTException
	{
    	// An attach by pid alone changes the wording: pid 812 with an empty file gives "Process
    	// 812" and "Cancel attach".
    	String buttonText = "Terminate program";
    	String pidOrProgramFile = programFile;
		if (programFile.equals("") && pid != 0) {
    		pidOrProgramFile = "Process " + pid;
    		buttonText = "Cancel attach";
    	}
    	// isProgramStartState either returns true or throws, so this return is never taken.
    	if (!isProgramStartState()) // must be started prior to ProcessEnableEvents
	    	return;
    	final QuestionDialog waitDialog 
    		= createWaitDialog(component, pidOrProgramFile, buttonText);
    	// Run all of these on a separate thread so we don't hang the AWTThread.
    	// Submit a callback runnable that is executed after the program is
    	// running (or exception) and on the correct thread.
        Runnable runnable = new Runnable() {
			// Runs on the worker thread once the EventDB calls finish or fail; it releases the
			// wait loop and hides the dialog on the AWT thread.
			public void run() {
				m_programRunning = true;
				try {
					AWTThreadProxy.runOnAWTThread(new AWTRunnable() {
						public void run() {
							waitDialog.setVisible(false); 
						}});
				} catch (Exception ignore) {
					// if awt thread gone, we are hosed, anyway.
				}
			} 
        };
        // Cleared before the worker starts, so a worker that ends at once is not missed.
        m_programRunning = false;
        // The worker begins at once, so this thread only polls the flag.
        ProgramRunThread thread = new ProgramRunThread(this, argv, envp, pid, runnable);
        while (!m_programRunning) {
        	final int SLEEP_MS = 500;
        	
        	// Each round is 20 sleeps of 500 ms, or 10 seconds.
        	int maxWaitLeft = 10 * 1000;	// max 10 seconds.
        	try {
	            while (maxWaitLeft > 0 && !m_programRunning) {
		        	maxWaitLeft -= SLEEP_MS;
 					Thread.sleep(SLEEP_MS);
	            }
        	} catch (InterruptedException ignored) {
        		// An interrupt restarts a full 10-second round without showing the dialog.
        		continue;
        	}
	        
	    	if (!m_programRunning) {    	
	    		// An answer of 0 from the dialog ends a program not yet connected and aborts with a
	    		// ProcessException; otherwise waiting resumes.
	    		waitDialog.setVisible(true);
				// This handles the Terminate button as well if no exception.
				if (waitDialog.getAnswer() == 0) {
					// Only a started program (pid 0) is terminated; an attached process is just
					// left.
					if (pid == 0)
						try {
							m_eventDB.ProcessTerminate();
						} catch (ProcessException ended) {
						}
					throw new ProcessException("Terminated by user request.");
				}
	    	}
        }
	    // Both file names are recorded and the caches reset before any worker failure is rethrown.
	    m_programFile = programFile;
	    m_runningProgramFile = programFile;
	    reset();
	    
    	// On failure m_state and the latches stay as they were.
    	thread.throwException();

	    // The state is set before the latch opens, so the engine thread's loop condition sees a
	    // running state.
	    m_state = STATE_RUNNING_PROGRAM;
	    m_runningLatch.open();
	    go();
	}   // runProgram()

    /**
     * Passes only on the AWT thread while nothing runs, or while a run is paused; a paused log run
     * therefore passes.
     */
    private boolean isProgramStartState() {
    	boolean isAWTThread = AWTThreadProxy.isAWTThread();
		boolean isStateValid = (m_state != STATE_RUNNING_LOG && m_state != STATE_RUNNING_PROGRAM)
	    		|| isStopped();
		if (!isAWTThread || !isStateValid) {
			throw new RuntimeException("isProgramStartState from " + 
					Thread.currentThread().getName() + " failed check");
		}
		return true;
	}

	public void terminateProgram() throws ProcessException
	{
		if (!AWTThreadProxy.isAWTThread()) {
			Throwable wrongThread = 
				new RuntimeException("terminateProgram called from " + 
					Thread.currentThread().getName());
				// Thrown on any thread but the AWT thread.
				throw (RuntimeException)wrongThread.fillInStackTrace();
		}
		// Under the lock the engine thread cannot be between its flag check and EventGetNext;
		// opening the pause latch wakes a paused engine so it sees the flag.
		synchronized (TERM_LOCK) {
	        m_terminationRequested = true;
	        m_pauseLatch.open();
		}
        // A log run needs only the flag; there is no process to end.
        if (m_state != STATE_RUNNING_PROGRAM)	// no program, just logfile.
        	return;
        try
        {
            m_eventDB.ProcessTerminate();
        }
        catch (ProcessException ex)
        {
            // The process probably wasn't running...
            Debug.out.println("looks like the process wasn't running");
            // The flag stays set even when ProcessTerminate fails, so the engine still stops at
            // its next pass.
            throw ex;
        }
    }

    public void setUpdateTime(int updateTime)
    {
        // Read by ViewUpdater.run on every call, so the change takes effect on the next update.
        m_updateTime = updateTime;

        Debug.out.println("update time is now " + m_updateTime);
    }

    public int getUpdateTime()
    {
        return m_updateTime;
    }

    public void setSpeed(int speed, int maxEventTimeoutMS)
    {
        // A limit of 0 or less, or of 100000 or more, becomes 100000 ms.
        if (maxEventTimeoutMS <= 0 || maxEventTimeoutMS >= 100 * 1000)
        	maxEventTimeoutMS = 100 * 1000;	// 100 seconds.

        // Example: speed 10 with max 2000 gives a 20 ms EventGetNext timeout; speed 0 gives a 500 ms
        // sleep and speed 4 a 100 ms sleep.
        if (speed >= 5)
        {
            // Faster speeds wait on EventGetNext instead of sleeping
            m_eventTimeout = (speed * maxEventTimeoutMS) / 1000;
            m_eventSleep = 0;
        }
        else
        {
            m_eventTimeout = 0;
            // Speed 5 and above never reach here; the timeout is set to 0 so EventGetNext does not
            // wait.
            m_eventSleep = (5 - speed) * 100;
        }
        Debug.out.println("New EventGetNext timeout(ms)=" + m_eventTimeout
                + " sleep=" + m_eventSleep);
    }

    public String getLogFile()
    {
        return m_logFile;
    }

    /**
     * @return the file that is currently being run.
     */
    public String getProgramFile()
    {
        return m_runningProgramFile;
    }

    /**
     * The program file that was given to runProgram, as opposed to
     * getProgramFile which returns the file that is running.
     * @return String
     */
    public String getStartingProgramFile() {
    	return m_programFile;
    }
    
    public void setProgramFile(String programFile)
    {
        m_runningProgramFile = programFile;
    }

    public boolean isStopped()
    {
        // Paused exactly when the pause latch is closed.
        if (m_pauseLatch.getState())
            return false;
        return true;
    }

    public String getRemoteHost() {
        return m_remoteHost;
    }

    public boolean runningRemotely() {
    	// A null host means the program runs locally.
    	if (m_remoteHost == null)
    		return false;
    	return true;
    }
    
    public void openLogfile(String logFile)
        throws  FileNotFoundException,
                com.dec.vt.lib.SecurityException,
                LogFileException,
                IOException
    {
    	// Throws unless this is the AWT thread and nothing is running unpaused.
    	if (!isProgramStartState())
	        return;
        try
        {
            // The file-not-found, security and IO failures below are rethrown with no change of
            // state.
            m_eventDB.FileOpen(logFile);
        }
        catch (FileNotFoundException ex)
        {
            throw ex;
        }
        catch (com.dec.vt.lib.SecurityException ex)
        {
            throw ex;
        }
        catch (IOException ex)
        {
            throw ex;
        }
        catch (LogFileException ex)
        {
            // The log file is still opened, but left stopped.
            m_logFile = logFile;
            // A LogFileException still resets and sets the log state; stop then leaves it paused,
            // and the exception goes to the caller.
            reset();
            m_state = STATE_RUNNING_LOG;
            m_startTime = System.currentTimeMillis();
            stop();
            throw ex;
        }

        m_logFile = logFile;
        // Clearing both program names makes getProgramFile and getStartingProgramFile return ""
        // during a log run.
        m_programFile = "";
        m_runningProgramFile = "";
        reset();
        m_state = STATE_RUNNING_LOG;
        // The state and start time are set before go lets the engine thread run.
        m_runningLatch.open();
        m_startTime = System.currentTimeMillis();
        
        go();
    }
}   // ProgramModel
