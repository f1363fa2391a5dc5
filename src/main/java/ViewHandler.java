/*
 * Keeps the application's one list of open views and fans operations out to all of them: refresh,
 * reset and the wait cursor. It also finds attribute windows by type and pin state. Registering a
 * view also registers it with ProgramModel, except for three view kinds, and unregistering removes
 * it from both. Views stay in registration order, and each lookup returns the first match.
 */
import java.awt.Cursor;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

// This class is acts as a hub between the VisualThreads views & the data model

class ViewHandler {
    private Vector m_views = new Vector(10);
    private static ViewHandler vhInstance = new ViewHandler();

    private ViewHandler() {}

    public static ViewHandler getInstance() {
	return vhInstance;
    }

    public void register(ViewInterface view) {
	m_views.addElement(view);
	// EventAttributes, ThreadState and AlarmDialog views are tracked here but not registered with
	// the program model.
	if ((view instanceof EventAttributes) == false &&
	    (view instanceof ThreadState) == false &&
	    (view instanceof AlarmDialog) == false) {
	    ProgramModel.getInstance().register(view);
	}
    }

    /**
     * Returns the first unpinned attribute window of the given type, or null, so one unpinned
     * window per type can be reused.
     */
    public AttributeWindow getUnpinnedWindow(int type) {
	ViewInterface	v;
	AttributeWindow attrW = null;

	Enumeration views_e = m_views.elements();
	while (views_e.hasMoreElements()) {
	    v = (ViewInterface)views_e.nextElement();
	    if (v.isPinned() == false && v instanceof AttributeWindow) {
		attrW = (AttributeWindow)v;
		if (attrW.type() == type) {
		    return attrW;
		}
	    }
	}
	return null;
    }

    public AttributeWindow getPinnedWindow(int type, long id) {
	ViewInterface	v;
	AttributeWindow attrW = null;

	Enumeration views_e = vhInstance.m_views.elements();
	while (views_e.hasMoreElements()) {
	    v = (ViewInterface)views_e.nextElement();
	    if (v.isPinned() == true && v instanceof AttributeWindow) {
		attrW = (AttributeWindow)v;
		// A pinned window matches only when both its type and the m_seqNum of the object it shows
		// equal the arguments.
		if (attrW.type() == type && id == attrW.getObject().m_seqNum) {
		    return attrW;
		}
	    }
	}
	return null;
    }

    public void shutdownPinned() {
	ViewInterface	v;
	AttributeWindow attrW = null;

	// Walking from the end means that if shutdown removes the current view from m_views, the views
	// not yet visited keep their indices.
	for (int i=m_views.size()-1; i>=0; i--) {
	    v = (ViewInterface)m_views.elementAt(i);
Debug.out.println("Checking "+v);
	    if (v.isPinned() == true && v instanceof AttributeWindow) {
		attrW = (AttributeWindow)v;
Debug.out.println("Shutting down "+attrW);
		attrW.shutdown();
	    }
	}
    }


    public void  unregister(ViewInterface view) {
	ProgramModel.getInstance().unregister(view);
	m_views.removeElement(view);
    }

    public void refresh() {
	ViewInterface v;
	Enumeration views_e = m_views.elements();
	while (views_e.hasMoreElements()) {
	    v = (ViewInterface)views_e.nextElement();
Debug.out.println("Refreshing "+v);
	    v.refresh();
	}
    }

    public void reset() {
	ViewInterface v;
	// Views are reset from a snapshot, so views registered or removed while resetting do not shift
	// the walk and cause views to be skipped or repeated.
	Vector copyOfViews = new Vector();	// MakeListUpdateSafe
	Enumeration views_e = m_views.elements();
	while (views_e.hasMoreElements()) {
	    copyOfViews.addElement(views_e.nextElement());
	}
	views_e = copyOfViews.elements();
	while (views_e.hasMoreElements()) {
	    v = (ViewInterface)views_e.nextElement();
Debug.out.println("Reset "+v);
	    v.reset();
	}
    }

    /**
     * The first EventWindow in registration order counts as the current one; null when none is
     * registered.
     */
    public EventWindow getCurrentEventWindow() {
	Enumeration views_e = m_views.elements();
	while (views_e.hasMoreElements()) {
	    ViewInterface v = (ViewInterface)views_e.nextElement();
	    if (v instanceof EventWindow) {
		return (EventWindow)v;
	    }
	}
		
	return null;
    }

    public void setWaitCursor(boolean isWait) {
	ViewInterface v;
	int tp = Frame.DEFAULT_CURSOR;
	if (isWait) {
	    tp = Frame.WAIT_CURSOR;
	}
	Enumeration views_e = m_views.elements();
	while (views_e.hasMoreElements()) {
	    v = (ViewInterface)views_e.nextElement();
	    // Only views that are AWT frames get the cursor; other views are skipped.
	    if (v instanceof Frame) {
		((Frame)v).setCursor(new Cursor(tp));
	    }
	}
    }

    public static Enumeration getViews() {
	// The enumeration walks the live list, not a copy, so registering or unregistering while a
	// caller walks it changes what it sees.
	return vhInstance.m_views.elements();
    }

}
