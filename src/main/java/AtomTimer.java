import java.awt.Component;
import java.awt.Label;

    // Blinks the atom image and updates the elapsed time label
    // while a job is running
    class AtomTimer implements Runnable
    {
	Label m_label;
	Component m_image;
	long m_firstTime;

	AtomTimer(Label label, Component image)
	{
	    m_firstTime = System.currentTimeMillis();
	    m_label = label;
	    m_image = image;
	}

	/**
	 * Ticks about once a second until the thread is interrupted.
	 */
	public void run()
	{
	    while (true)
	    {
		// Toggle the visibility of the image

        // A screen update caused by changing properties of a
        // component must occur on the AWT thread!
        //
        try
		{
            // Failures of the AWT hand-off are ignored, so the elapsed time keeps updating even if
            // blinking fails.
            AWTThreadProxy.runOnAWTThread(
            new AWTRunnable()
            {
                public void run()
		        {
		            if (m_image.isVisible())
			        m_image.setVisible(false);
    		        else
	    		    m_image.setVisible(true);
                }
            });
		}
        catch (Exception e)
        {
        }
		// Update the elapsed time label

		int time = (int)((System.currentTimeMillis() - m_firstTime)/1000);
		// Example: 3725 s gives 1 h, 2 min, 5 s, shown as "01:02:05". Hours of 100 or more print
		// with more than two digits.
		int hours   = time/3600;
		int minutes = (time % 3600)/60;
		int seconds = time % 60;

		String timeString =
		    (hours < 10 ? "0" : "") +   String.valueOf(hours)   + ":" +
		    (minutes < 10 ? "0" : "") + String.valueOf(minutes) + ":" +
		    (seconds < 10 ? "0" : "") + String.valueOf(seconds);
		m_label.setText(timeString);

		try
		{
		    Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
		    return;
		}
	    }
	}
    }
