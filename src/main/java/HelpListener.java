import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

// The HelpListener class maintains the thread that listens on stdin for
// help requests. 

class HelpListener extends Thread {
    /**
     * Create a thread to listen on the Standard In stream for help requests
     **/
    public HelpListener()
    {
	try {
	    // The thread starts as soon as it is constructed; if it cannot start, the whole program
	    // exits with -1.
	    start();
	} catch (Exception e) {
	    System.err.println("HelpListener -- failed to start thread: " + e);
	    System.exit(-1);
	}
    }

    /**
     * This is the things that runs after "starting" the thread
     **/
    public void run() 
    {
	DataInputStream in = new DataInputStream(System.in);

	long command;
	char ch;
	int count;

	while(true) {
	    try {
		// Blocks until 8 bytes arrive, read as one big-endian long.
		command = in.readLong();

		// On VMS extra bytes may follow the 8 byte value; a single
		// trailing newline is expected.
		if (BasicUtils.isVMS() && in.available() > 0) {
		    // The count is taken before reading. Anything but exactly one '\n' is reported, yet
		    // the command is still displayed.
		    count = in.available();
		    ch = (char) in.read();
		    String debugInfo = new String(" Got char '" + ch + "'");
		    if ((ch != '\n') || (count != 1))
			MessageHandler.getInstance().handleMessage(VTHelp.getInstance(),
			         new Message(0, "Corrupted DataOutputStream.readLong(). Unable to determined the requested help topic.  Extraneous bytes: "
				     	+ count + "\nMessage: '" + debugInfo + "'", false));
		}
		VTHelp.getInstance().display(command);

	    } catch(EOFException e) {
		// end of stream reached.. time to exit.
		System.exit(0);

	    } catch(IOException e) {
		// Hit an exception while reading the command.
		// Just try again ...
		Debug.out.println("Error reading help request: " + e);
	    	// Read errors do not stop the loop; only end of stream does.
	    	Debug.out.println("retrying");
	    }
	}
    }
}
