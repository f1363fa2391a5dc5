/*
 * Plots a scrolling chart of thread-state counts as stacked filled bands, plus an event-rate line.
 * Each column covers one fixed time interval and is one slot of a set of parallel circular arrays.
 * updateNow receives events and, at most once per interval, reads summary counts from the event
 * database. It passes them through updateGraphData to addToGraph, which fills slots from the last
 * written one up to the slot for the event's time. Drawing goes to an offscreen image:
 * createNewImage sizes the layout on resize, updateDisplay marks the image stale, and paint
 * rebuilds it through updateDisplayImage. The scrollbar, mouse clicks and the draw loop all walk
 * the same buffer starting at m_firstDisplayed.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.VTException;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Vector;

/**
 * The panel is its own component and mouse listener (registered in the constructor), its
 * scrollbar's adjustment listener, and the item listener for the "Show CPU Lines" checkbox in both
 * popups.
 */
public class RunningGraph extends Panel
	implements Serializable
		  ,ComponentListener
		  ,MouseListener
		  ,ItemListener
		  ,AdjustmentListener
{
    /**
     * Static, so one flag is shared by every graph. While it is set, the plot area is filled light
     * gray and drawFFMessage overlays a message box.
     */
    static boolean m_ff = false;

    /**
     * The legend arrays are parallel and indexed 0..7 as filled by initLegendInfo; drawLegend and
     * legendWidth overwrite the draw flags at 3, 5, 6 and 7 on every call.
     */
    private String[] m_legendStrings;
    private Color[] m_legendColors;
    private int[]   m_legendIncrs;
    private boolean[] m_legendDrawFlags;
    private int m_legendCount;
    private int m_legendHeight;
    private Font m_scaleFont;
    private Font m_labelFont;

    private Color m_runningThreadColor;
    private Color m_blockedThreadColor;
    private Color m_lockBlockedThreadColor;
    private Color m_deadlockedThreadColor;
    private Color m_suspendedThreadColor;
    private Color m_terminatedThreadColor;
    private Color m_eventRateColor;
    private Color m_background;
    private Color m_foreground;
    private Color m_cpuTickColor = Color.gray.brighter();
    private Color m_readyThreadColor;

    /**
     * m_width/m_height hold the panel size last read; m_iWidth/m_iHeight hold the size the
     * offscreen image was built for, and createNewImage rebuilds only when the two pairs differ.
     */
    private int     m_width;
    private int     m_height;
    private int     m_iWidth;
    private int     m_iHeight;

    private Image   m_image;

    /**
     * Set by updateDisplay and cleared at the end of updateDisplayImage, so paint redraws the
     * image only after something changed.
     */
    private boolean m_updateNecessary;

    /**
     * m_leftFactor and m_rightFactor are pixels per thread and pixels per event. Both scale
     * against the same m_leftHeight, so the two axes share one pixel height with different maxima.
     */
    private int     m_leftX;
    private int     m_leftHeight;
    private int     m_leftMax;
    private float   m_leftFactor;
    private float   m_rightFactor;
    private int     m_rightX;
    private int     m_rightHeight;
    private int     m_rightMax;
    private int     m_rightTick;

    /**
     * Y pixel of the time axis; every curve value is measured upward from here.
     */
    private int     m_scaleBottom;

    private String[] m_leftLabels;
    private String[] m_rightLabels;
    private int      m_leftLabelIndent;
    private int      m_graphWidth;
    private int      m_graphTickNum;
    private int      m_graphLabelGap;

    /**
     * Time covered by one column, in the units of EventData.m_time. Slot times are multiples of
     * it.
     */
    private long     m_interval;

    /**
     * One entry per buffer slot (column). The thread arrays hold stacked cumulative heights, not
     * separate counts. m_events holds the latest event number in the slot and is the base for the
     * rate difference.
     */
    private int[] m_blockedThreads;
    private int[] m_lockBlockedThreads;
    private int[] m_runningThreads;
    private int[] m_readyThreads;
    private int[] m_terminatedThreads;
    private int[] m_deadlockedThreads;
    private int[] m_eventRate;
    private long[] m_violationEvents;
    private boolean[] m_multiViolationEvents;
    private long[] m_events;
    private int    m_maxRate;
    private int    m_maxThreads;

    Scrollbar scrollbar;

    /**
     * m_selectedEvent is the event number of the clicked column, with 0 meaning none.
     * m_selectedEventCol is its slot, so the marker is drawn only where both match.
     */
    private long m_selectedEvent;
    int m_selectedEventCol;
    /**
     * Violations seen since the last slot was written; addToGraph moves them into a slot and
     * clears them.
     */
    private long m_currentViolationEvent;
    private int m_currentViolationCount;

    /**
     * Delegates straight to the shared ColorDatabase thread-state colors.
     */
    public Color getColor(int i) {
       ColorDatabase.getInstance();
       return ColorDatabase.getThreadStateColor(i);
    }


//
// Fields used for circular buffer to save historical data
//
    private static int m_maxValues = 1000;        // maximum number of readings
    private static int m_graphTickWidth = 16;     // width of each tick mark

    private int m_startValue;                     // where data starts in buffer
    private int m_endValue;                       // where data ends in buffer
    /**
     * Together with m_interval this gives the time of the first slot (firstElementTime), so slot
     * times stay right after old slots are discarded.
     */
    private int m_droppedElements;                // number of elements out of
                                                  //   the circular buffer
    private int m_firstDisplayed;                 // element to display first

    /**
     * When false, the newest slot is treated as still filling and is left out of numberOfElements,
     * drawing and hit testing.
     */
    private boolean m_showLastElement;            // show last element of buffer

//
// private members for manipulation
//
    private long m_nextUpdateTime;
    /**
     * Size class derived from image height: 3 above 100 px, 2 above 95, otherwise 1. Only size 3
     * draws the legend, and size 1 labels only the top of each scale.
     */
    private int  m_size;
    /**
     * Number of horizontal CPU lines and left-axis CPU ticks; set by setActiveCPUs and zeroed by
     * reset.
     */
    private int  m_cpus;
    /**
     * Initial value comes from GlobalState, and itemStateChanged writes every toggle back there.
     */
    private boolean m_showCpuLines = GlobalState.getInstance().getboolean("ShowCpuLines");

    private CpuLinesPopup m_cpuLinesPopup;
    /**
     * A popup holding just the CPU-lines checkbox, opened by a right click on empty graph area.
     * The graph itself handles the checkbox, and the popup attaches itself to the graph so it can
     * be shown over it.
     */
    static class CpuLinesPopup extends VTPopupMenu {
	private RunningGraph graph;
	CheckboxMenuItem m_item;
	CpuLinesPopup(RunningGraph owner, RunningGraph comp) {
	      graph = owner;
	      ColorDatabase.getInstance();
	      comp.setBackground(ColorDatabase.getBackground());
	      m_item = new CheckboxMenuItem("Show CPU Lines");
	      m_item.addItemListener(comp);
	      add(m_item);
	      comp.add(this);
	}

        /**
         * Syncs the checkbox with the current flag before showing, because the other popup may
         * have changed it.
         */
        public void show(Component comp, int x, int y) {
              m_item.setState(graph.m_showCpuLines);
              super.show(comp, x, y);
        }
    }

    /**
     * Both flags are sticky: updateGraphData sets them on the first non-zero count and only reset
     * clears them.
     */
    private boolean m_displayTerminated;          // Is the Terminated curve being
                                                  // displayed now?
    private boolean m_displayDeadlocked;          // Is the Deadlocked curve being
                                                  // displayed now?

    private static final int LEGEND_Y            = 20;
    private static final int LEGEND_SQUARE_SIZE  =  8;
    /**
     * The square's top is 12 (20 - 8), so its bottom sits on the text baseline at LEGEND_Y.
     */
    private static final int LEGEND_SQUARE_Y     = LEGEND_Y   - LEGEND_SQUARE_SIZE;
    private static final int SCROLLBAR_HEIGHT        = 15;
    private static final int BOTTOM_AREA_HEIGHT      = 46;

    private GraphEventPopup	m_eventPopup;		  // popup menu
    /**
     * The event popup for a clicked column, extended with the same CPU-lines checkbox. Toggles go
     * to the graph's itemStateChanged.
     */
    static class GraphEventPopup extends EventPopup {
	private RunningGraph graph;
	CheckboxMenuItem m_item;

	GraphEventPopup(RunningGraph owner, RunningGraph comp) {
	    super(comp, null, false, true, false, true);
            graph = owner;
            ColorDatabase.getInstance();
	    comp.setBackground(ColorDatabase.getBackground());
            m_item = new CheckboxMenuItem("Show CPU Lines");
            m_item.addItemListener(comp);
            add(m_item);
        }

        public void show(Component comp, int x, int y, EventData data) {
              m_item.setState(graph.m_showCpuLines);
              super.show(comp, x, y, data, null);
        }

    }

    /**
     * A null layout lets createNewImage place the scrollbar with setBounds. The size read here is
     * typically zero before layout, so no image exists until a resize or reset builds one.
     */
    public RunningGraph ()
    {
       super(null);

// graph fonts

	m_labelFont = Util.getTextFont();
	m_scaleFont = new Font(m_labelFont.getName(), Font.PLAIN, m_labelFont.getSize()-2);
  
// graph colors

        ColorDatabase.getInstance();
	m_runningThreadColor = ColorDatabase.getThreadStateColor(1);
        ColorDatabase.getInstance();
	m_blockedThreadColor= ColorDatabase.getThreadStateColor(2);
        ColorDatabase.getInstance();
	m_readyThreadColor= ColorDatabase.getThreadStateColor(3);
        ColorDatabase.getInstance();
	m_terminatedThreadColor = ColorDatabase.getThreadStateColor(5);
        ColorDatabase.getInstance();
	m_lockBlockedThreadColor = ColorDatabase.getThreadStateColor(32);
        ColorDatabase.getInstance();
	m_deadlockedThreadColor = ColorDatabase.getThreadStateColor(16);
        ColorDatabase.getInstance();
	m_suspendedThreadColor = ColorDatabase.getThreadStateColor(64);
	m_eventRateColor = Color.blue;
        ColorDatabase.getInstance();
	m_background = ColorDatabase.getTableBackground();
	m_foreground = Color.black;

// listeners

        addComponentListener(this);
        addMouseListener(this);

// drawing constants

	Dimension d = getSize();

	m_width   = d.width;
	m_height  = d.height;

// graph variables

	 m_iHeight  = 0;
	 m_iWidth   = 0;
	 m_image    = null;

	m_maxRate = 1;
	m_maxThreads = 1;

	m_displayTerminated = false;
	m_displayDeadlocked = false;

        m_blockedThreads = new int[m_maxValues];
        m_lockBlockedThreads = new int[m_maxValues];
        m_violationEvents = new long[m_maxValues];
        m_multiViolationEvents = new boolean[m_maxValues];
        m_runningThreads = new int[m_maxValues];
        m_readyThreads = new int[m_maxValues];
        m_terminatedThreads = new int[m_maxValues];
        m_deadlockedThreads = new int[m_maxValues];
        m_eventRate = new int[m_maxValues];
	m_events = new long[m_maxValues];

	// Start equal to end means the buffer is empty. Slot 9 is lastElement of this empty buffer,
	// and zeroing its event number makes the first single-slot rate measure from event 0.
	m_startValue = 10;
	m_endValue   = 10;
        m_events[lastElement()] = 0;
        m_selectedEvent = 0;
        m_currentViolationEvent = 0;
        m_currentViolationCount = 0;
	m_interval = 1000000L;
	m_droppedElements = 0;
        m_firstDisplayed = m_startValue;
        m_showLastElement = false;

// add scrollbar

        scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
        scrollbar.addAdjustmentListener(this);
        add(scrollbar);
    }

    /**
     * The scrollbar value is the offset of the first shown column from the buffer start, and the
     * visible amount is capped at the columns that fit. When everything fits, size and extent are
     * both set to m_graphTickNum so the thumb fills the track. Example: start 990, first displayed
     * 5, gives (5 - 990 + 1000) % 1000 = 15.
     */
    void updateScrollbar() {

       	int size = numberOfElements();

	int extent = numberOfElementsAfter(m_firstDisplayed);
	if (extent>m_graphTickNum) extent = m_graphTickNum;
	if (extent>=size) size =extent = m_graphTickNum;

	int start = (m_firstDisplayed - m_startValue + m_maxValues) % m_maxValues;

	scrollbar.setValues(start, extent, 0, size);
    }

    /**
     * Converts the scrollbar offset back to a slot index and redraws only when the first column
     * actually moves.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        int val = e.getValue();
        if (m_firstDisplayed != nthElement(val)) {
            m_firstDisplayed = nthElement(val);
            updateDisplay();
        }
    }

/**********************************************************************
**  The following functions are a set of generic functions for 
**      accessing elements in a circular array data structure.
**********************************************************************/

// Is the buffer empty?
    boolean isEmpty() {
       // One slot always stays unused, so equal indices can only mean empty. Capacity is therefore
       // m_maxValues - 1.
       if (m_startValue != m_endValue) return false;
       else return true;
    }

// Is the buffer full?
    boolean isFull() {
       if (m_startValue != nextElement(m_endValue)) return false;
       else return true;
    }

// Get index of the first element in the buffer
    int firstElement() {
       return m_startValue;
    }

// Get index of where the next element will be inserted
    int endElement() {
       return m_endValue;
    }

// Get next element in buffer
    int nextElement(int element) {
       return (element + 1) % m_maxValues;
    }

// Get previous element in buffer
    int previousElement(int element) {
       return (element + m_maxValues - 1) % m_maxValues;
    }

// Get last element in buffer
    int lastElement() {
       return (m_endValue + m_maxValues - 1) % m_maxValues;
    }

// Get number of elements in buffer
    int numberOfElements() {
        // Example: start 995, end 5 gives (5 - 995 + 1000) % 1000 = 10, or 9 while the last slot
        // is hidden.
        int c = (m_endValue - m_startValue + m_maxValues) % m_maxValues;
        if (!m_showLastElement && c>0) c--;
        return c;
    }

// Get number elements in buffer from a particular element to the last
    int numberOfElementsAfter(int element) {
       return (m_endValue - element + m_maxValues) % m_maxValues;
    }

// Get nth element
    int nthElement(int n) {
       return (m_startValue  + n) % m_maxValues;
    }

// Add an element to the buffer
    int addElement() {
       // When full, the oldest slot is discarded. The dropped count is raised with it so
       // firstElementTime still matches the new first slot.
       if (isFull()) {
          m_startValue = nextElement(m_startValue);
          m_droppedElements = m_droppedElements + 1;
       }
       // Returns the slot just claimed, which is the old end index.
       int targetElement = m_endValue;
       m_endValue   = nextElement(m_endValue);
       return targetElement;
    }

// Time of the first element
    long firstElementTime() {
       // Slot times are aligned to whole intervals counted from time zero.
       return m_droppedElements * m_interval;
    }

// Time of the last element
    long lastElementTime() {
       return elementTime(lastElement());
    }

// Compute the location in the array of a time
    int targetElement(long time) {
      // i is the column offset of time from the first slot, and n is how many intervals lie after
      // the last slot. The -1 puts a time exactly on a boundary into the earlier column: with
      // interval 1000 and first time 0, time 1000 gives 0 and 1001 gives 1. Java division
      // truncates toward zero, so a time less than one interval before the first slot still gives
      // 0.
      int i = (int) ((time - firstElementTime() - 1) / m_interval);
      int n = (int) ((time - lastElementTime()) / m_interval);
 
      // A time too far ahead or before the first slot empties the buffer at slot 0. The dropped
      // count is recomputed so the new first slot's time is the interval boundary at or below the
      // event's time.
      if (n>m_maxValues ||  i<0) {
         m_droppedElements = (int) (time / m_interval);
         if (m_droppedElements < 0) m_droppedElements = 0;
         Debug.out.println("TargetElement::Setting all to 0 because of wrong time base");
         Debug.out.println("Units in future: "+i+" = ("+time+" - "+firstElementTime() + " - 1) / "+m_interval);
         Debug.out.println("m_maxValues: "+m_maxValues+" n: "+numberOfElements()+" dropped: "+m_droppedElements+"\t\t to add: "+n);
         m_firstDisplayed = 0; m_startValue = 0; m_endValue = 0;
         return 0;
       }
       if (i>m_maxValues) {
          Debug.out.print("i=" + i + ">m_maxValues=" +m_maxValues + " m_startValue"
              + m_startValue + " m_dropped=" + m_droppedElements);
          // Discards oldest slots one at a time until the offset fits, recomputing it after each
          // because firstElementTime grows with every drop.
          while (i>m_maxValues) {
             m_startValue = nextElement(m_startValue);
             m_droppedElements = m_droppedElements + 1;
             i = (int) ((time - firstElementTime() - 1) / m_interval);
          }
          Debug.out.println(" ----> m_startValue"
             + m_startValue + " m_dropped=" + m_droppedElements);
       }
       // Turns the offset into an array index relative to the current start.
       i = ( m_startValue + i + m_maxValues) % m_maxValues;
       return i;
    }

// Time of a particular element
    long elementTime(int element) {
       // Example: start 990, element 5, dropped 20, interval 1000 gives (20 + 15) * 1000 = 35000.
       return (m_droppedElements +
		     (element - firstElement() + m_maxValues) %
		     m_maxValues) * m_interval;
    }

/**********************************************************************
 * End of generic circular buffer functions
 **********************************************************************/

    private void createNewImage()
    {
       // Rebuilds only when the size changed and is non-zero. The order matters: the image must
       // exist before the font-metric steps below, and m_leftHeight must be set before
       // setScaleRange uses it.
       if ((m_iHeight != m_height || m_iWidth != m_width) && m_height >= 1 && m_width >= 1)
       {
	  m_iHeight  = m_height;
	  m_iWidth   = m_width;

          m_image = createImage(m_iWidth, m_iHeight);

	  if (m_iHeight > 100)       m_size = 3;
	  else if (m_iHeight > 95)   m_size = 2;
	  else                       m_size = 1;

          // Size 3 keeps 46 px under the axis for tick labels, icons and the scrollbar; smaller
          // sizes give 10 of those pixels back to the plot.
          if (m_size == 3)
	     m_scaleBottom = m_iHeight - BOTTOM_AREA_HEIGHT;
	  else
	     m_scaleBottom = m_iHeight - BOTTOM_AREA_HEIGHT + 10;

          m_leftHeight = m_scaleBottom - 10;
          // Rounds down to a multiple of 4, for the four scale ticks, then adds 5. Example height
          // 220: scale bottom 174, then 164, then 169.
          m_leftHeight = m_leftHeight / 4 * 4 + 5;


          m_leftX      = 50; 
	  // Leaves 50 px per side and fits whole 16 px columns, plus one pixel. Example width 670: 570
	  // / 16 = 35, so width 561, 35 columns, and the right edge at 611.
	  m_graphWidth = (m_iWidth - 50 - m_leftX) / m_graphTickWidth * m_graphTickWidth + 1;
          m_graphTickNum = m_graphWidth / m_graphTickWidth;
          m_rightX = m_leftX + m_graphWidth;

          setScaleRange(m_maxThreads, m_maxRate);
          setupGraphTickLabels();

          initLegendInfo();

// update scroller
          if (m_iHeight<45) {
              scrollbar.setBounds(0, 0, 0, 0);
          } else {
              scrollbar.setBounds(m_leftX+1,
                                  m_iHeight - SCROLLBAR_HEIGHT,
		                  m_graphWidth - 1, SCROLLBAR_HEIGHT);
          }
          updateScrollbar();
       }
    }

    /**
     * A zero argument leaves that side unchanged, so callers can rescale one axis alone. Thread
     * ranges: up to 6 use 8; above that, n plus 30% rounded up to a multiple of 8, or of 20 above
     * 30 threads. Example 10 gives 13, then 16; 40 gives 52, then 60.
     */
    private void setScaleRange(int n, int rate)
    {
       int range;
       int labelTick;
       Debug.out.println("Set Range " + n + " " + rate);
       if (n != 0) {
          if (n<=6) range = 8;
          else {
             range      = n + (int) (n * 0.30);
             labelTick  = 8; 
	     if (n>30) labelTick=20;
	     range      = (range + labelTick - 1) / labelTick * labelTick;
          }
   
          // Recomputed on every call, not only when the range changes, so a new m_leftHeight after
          // a resize is picked up.
          m_leftFactor = (float) m_leftHeight / range;
   
          if (range != m_leftMax) {
             m_leftLabels = computeScaleLabels(range);
             m_leftMax = range;
	     // The indent is the width of the top label, the widest of the four, plus 5 px.
	     m_leftLabelIndent = m_image.getGraphics().getFontMetrics().stringWidth(
		 m_leftLabels[3]) + 5;
          }
       }

       if (rate != 0) {
          // Rate ranges are 100 up to 80, 1000 up to 800, and otherwise rate plus 30% rounded up
          // to a thousand. Example 900 gives 1170, then 2000.
          if (rate<=80) range = 100;
          else if (rate<=800) range = 1000;
          else {
             range    = rate + (int) (rate * 0.30);
             labelTick   = 1000;
	     range = (range + labelTick - 1) / labelTick * labelTick;
          }
             
          m_rightFactor = (float) m_leftHeight / range;
          if (range != m_rightMax) {
             m_rightLabels = computeScaleLabels(range);
             m_rightMax = range;
          }
       }
    }

    /**
     * Finds how many columns apart time labels must be: start at 5 and double until the gap is at
     * least the width of a sample time plus 10 px. With a 50 px label, 5 * 16 = 80 is enough; with
     * 80 px, the gap becomes 10.
     */
    private void setupGraphTickLabels()
    {
	int labelWidth = m_image.getGraphics().getFontMetrics().stringWidth("00.00.00");
	m_graphLabelGap = 5;

	while (m_graphLabelGap * m_graphTickWidth < (labelWidth + 10))
	   m_graphLabelGap *= 2;
    }

//
// computeScaleLabels:
// this is the root of the algorithm that formats up the 4 tick labels for the
// left and right scales, which each are subdivided into 4 ticks.
//
    String[] computeScaleLabels(int n)
    {
	String[] labels  = new String[4];
	// Integer quarters, so a range not divisible by 4 loses its remainder in the labels. Example
	// 16 gives "4", "8", "12", "16"; 400000 gives "100K" through "400K".
	int      quarter = n/4;

	for (int i = 1; i <= 4; i++)
	   if (quarter*i < 100000) {
	      labels[i-1] = Integer.toString(quarter*i);
	   }
	   else {
	      labels[i-1] = Integer.toString(quarter*i/1000) + "K";
	   }
	return labels;
    }

//  M  E  N  U  /  I  T  E  M
    public void itemStateChanged(ItemEvent e) {
           // The same handler serves the checkbox in both popups, and the choice is persisted
           // through GlobalState.
           m_showCpuLines = ((CheckboxMenuItem)e.getSource()).getState();
           GlobalState.getInstance().set("ShowCpuLines", m_showCpuLines);
           updateDisplay();
    }

    public void startFastForward() {
        // The flag is static, so every graph switches together.
        m_ff = true;
        Debug.out.println("Starting fast forward operation");
        updateDisplay();
    }

    public void stopFastForward() {
        m_ff = false;
        Debug.out.println("Ending fast forward operation");
        updateDisplay();
    }

/* ===================================================================== */
/**
   MOUSE LISTENER FOR RunningGraph PANEL
 */

    public void mouseClicked(MouseEvent e) {
      int modifiers = e.getModifiers();
      // Middle-button clicks are ignored.
      if ((modifiers&InputEvent.BUTTON2_MASK) != 0) return;
      // Returns 0 when the click hits no drawn column, and also clears any previous selection.
      long eventNum = selectedEvent(e.getX(),e.getY());
      if (eventNum==0) {
         // A right click on empty area opens the CPU-lines popup, which is created on first use.
         if ((modifiers&InputEvent.BUTTON3_MASK) == 0) return;
         if (m_cpuLinesPopup==null) m_cpuLinesPopup = new CpuLinesPopup(this, this);
         m_cpuLinesPopup.show(this, e.getX(),e.getY());
         return;
      }

      try {
         EventData event = EventCache.getInstance().retrieve(eventNum);
         // Redraws so the selection marker moves to the new column.
         if (m_selectedEvent != 0) updateDisplay();
         if ((modifiers&InputEvent.BUTTON1_MASK) != 0) {
            // m_selectedEvent is still 0 here only when the hit came from the violation icon row
            // under the axis. In that case the alarm for that rule opens, with the rule found by
            // index in the rule list.
            if (m_selectedEvent == 0 && event.m_violatedRule!=0) {
               Vector allRules = RuleSetupDialog.getInstance().getRules();
               Rule rule = (Rule) allRules.elementAt(event.m_violatedRule);
               if (rule == null) return;
               (new AlarmDialog(
		  ControlPanel.getInstance(),
		  false, event, rule, false)).show();
               return;
            }
            ThreadState.display(event, this);
            return;
         }
         // Only the right button remains; it opens the event popup, created on first use.
         if ((modifiers&InputEvent.BUTTON3_MASK) == 0) return;
         
         if (m_eventPopup==null) {
             m_eventPopup =new GraphEventPopup(this, this);
             ColorDatabase.getInstance();
             setBackground(ColorDatabase.getBackground());
         }
         m_eventPopup.show(
             this, e.getX(), e.getY(), event);
      } catch (OutOfScopeException ee) {
         // An event that can no longer be retrieved just drops the selection.
         m_selectedEvent = 0;
      } catch (VTException ee) {
         MessageHandler.getInstance().handleMessage(this,new Message(0, "Unable to determine the callstack.", false), ee);
      }
    }

    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}


    /**
     * The last slot's time is captured first so the buffer can restart near the same point on the
     * new time base.
     */
    public void setInterval(int interval) 
    {
        long time = elementTime(lastElement());
        long orig = m_interval;
	m_interval = interval;
	if (orig != m_interval) {
            if (m_interval != 0) {
   	        // A shorter interval scales the rate maximum down by the interval ratio, less 9.
   	        // Example: 1000000 to 100000 with max 1000 gives 91, which setScaleRange turns into
   	        // range 1000.
   	        if(m_interval < orig) 
	          m_rightMax = m_rightMax / 
        	     ((int) (orig / m_interval)) - 9;
	        setScaleRange(m_maxThreads, m_rightMax);
                m_droppedElements = (int) (time / m_interval);
            }
	    // Any change empties the buffer at slot 0 and zeroes the next update time, so the next
	    // event writes a column at once.
	    m_firstDisplayed = 0;
	    m_startValue = 0; m_endValue =0;
	    m_nextUpdateTime = 0; m_maxRate = 1;
        }
    }


//  M A I N  U P D A T E  M E T H O D

    public void updateNow(EventData eventData, boolean showLastElement)
    {
       boolean updateImage = false;
       // A zero interval would divide by zero in the buffer arithmetic, so updates stop until a
       // non-zero interval is set.
       if (m_interval==0) return;

       // A null event with showLastElement only reveals the newest column and scrolls to it.
       if (eventData==null && showLastElement) {
          m_showLastElement = true;
          updateDisplayPosition();
          updateDisplay();
          return;
        }

        // Violations are counted even when no column is written yet; addToGraph later stores them
        // in the next slot it writes.
        if (eventData.m_violatedRule != 0) {
           m_currentViolationCount++;
           m_currentViolationEvent = eventData.m_eventNum;
           updateImage = true;
        }
        // How can it be less than ZERO
        if (eventData.m_time < 0) {
           eventData.m_time = 0;
        }
	// next event expects a new event more that time later
       if (eventData.m_time >= m_nextUpdateTime || showLastElement)  {
	   m_showLastElement = showLastElement;
	   long[] summary = null;
	   try
	   {
	      summary = ProgramModel.getEventDB().SummaryGet(1, 0);
	   } catch (BadValueException e)
	   {
	   }

	   // If the summary cannot be read, all-zero counts are graphed instead.
	   if (summary == null)
	   {
	      summary = new long [12];
	   }
    
	   // Summary fields 1, 2 and 8 through 11 are passed in order as defined threads, thread
	   // count, running, terminated, deadlocked and lock-blocked counts.
	   updateGraphData(eventData, 0, (int)summary[1], 
			   (int)summary[2], (int)summary[8], (int)summary[9], (int)summary[10], (int)summary[11]);
           ProgramModel.getEventDB().WarpSaveCurrent();
	   updateImage = true;
	}
        // The next column is due one interval after the last slot's time. Example: last slot
        // 35000, interval 1000, gives 36000.
        m_nextUpdateTime = (elementTime(lastElement())) 
              + m_interval;
        if (updateImage)   updateDisplay();
    }

    /**
     * Scrolls to the newest columns. Example: 50 elements and 35 columns puts the first shown at
     * the 15th element.
     */
    private void updateDisplayPosition() {
        if (numberOfElements()>m_graphTickNum)
           m_firstDisplayed = nthElement(numberOfElements()-m_graphTickNum);
        else m_firstDisplayed = m_startValue;

        updateScrollbar();
    }


//
// updateGraphData:
//

    private void updateGraphData(EventData eventData, 
		 int terminatedDataSize, int definedThreads, int threadCount, 
		 int runningCount, int terminatedCount, int deadlockedCount, int lockBlockedCount)
    {
       if (m_interval==0) return;


       // The terminated and deadlocked bands appear only after a non-zero count has been seen.
       if (deadlockedCount>0) m_displayDeadlocked= true;

       if (terminatedCount>0) m_displayTerminated = true;

// update the graphs

       addToGraph(eventData, 0/*terminatedDataSize*/,
		  0/*terminatedThreads*/, definedThreads, threadCount, 
		  runningCount, terminatedCount,
		  deadlockedCount, lockBlockedCount);

	// Every data update scrolls back to the newest columns, even if the user had scrolled away.
	updateDisplayPosition();
    } // updateGraphData

//
// addToGraph:
//
    private void addToGraph(EventData eventData, int terminatedDataSize, 
		  int terminatedThreads, int definedThreads, int threadCount,
		  int runningThreads, int terminatedCount, int deadlockedThreads,
		  int lockBlockedThreads) 
    {

      // The thread scale only grows, and only reset brings it back down.
      if (definedThreads>m_maxThreads) {
	     m_maxThreads = definedThreads;
	     setScaleRange(definedThreads, 0);
      }

      int i = targetElement(eventData.m_time);

      int eventRate;
      if (isEmpty()) {
         eventRate = 0;
      } else {
         // The rate is events per column. When the target lies past the last slot, the event
         // difference is spread over the gap: last slot 5000, new event 5600, three slots ahead,
         // gives 200. When the target is the last slot, it is measured from the slot before it.
         if (i != lastElement())
             eventRate = (int) (eventData.m_eventNum-m_events[lastElement()])/(((i-lastElement()+m_maxValues) % m_maxValues));
         else
             eventRate = (int) (eventData.m_eventNum - m_events[previousElement(i)]);
     }

     if (eventRate > m_maxRate) {
         m_maxRate = eventRate;
	 setScaleRange(0, eventRate);
     }

     // fill every element up to the target element with the current values
     int element;
     // Appends slots until the target is reached, so skipped columns repeat the current values.
     // targetElement is called again after each append, because addElement can move m_startValue
     // and m_droppedElements, which the index is computed from.
     while (true) {
         if (i != lastElement()) {
	     element = addElement();
             i = targetElement(eventData.m_time); 
         } else {
             element = i;
             // Overwriting the last slot keeps the violation marker and "..." flag it already had.
             if (m_multiViolationEvents[element]) m_currentViolationCount = 2;
             if (m_currentViolationEvent == 0) 
                   m_currentViolationEvent = m_violationEvents[element];
         }

	 m_eventRate[element] = eventRate;
	 m_events[element] = eventData.m_eventNum;

         // values are stacked: each curve is drawn over the previous one
         m_terminatedThreads[element] = definedThreads;
         m_blockedThreads[element] = definedThreads - terminatedCount;
         m_lockBlockedThreads[element] = threadCount - terminatedCount + lockBlockedThreads;
         m_deadlockedThreads[element] = threadCount - terminatedCount + deadlockedThreads;
         m_readyThreads[element] = threadCount - terminatedCount;
         m_runningThreads[element] = runningThreads;
         m_violationEvents[element] = m_currentViolationEvent;
         m_multiViolationEvents[element] = (m_currentViolationCount>1);
         // Clearing here puts a pending violation only into the first slot written in this call;
         // later gap slots get none.
         m_currentViolationCount = 0;
         m_currentViolationEvent = 0;

	 if (element==i) break;
     }

    }

    private String tickTimeLabel(int element) {
        // tick is the absolute column number from time zero, so labels stay on the same columns
        // while scrolling. Example: dropped 20, offset 15, gap 5 gives tick 35, which is labeled.
        int tick = (m_droppedElements + 
		  (element - m_startValue + m_maxValues) %
		  m_maxValues);
	if (tick % m_graphLabelGap == 0) {
           // The interval selects the second argument passed to Util.shortFormatTime.
           if (m_interval==10000L) return Util.shortFormatTime(elementTime(element),2);
           if (m_interval==100000L) return Util.shortFormatTime(elementTime(element),1);
           else return Util.shortFormatTime(elementTime(element), 0);
         }
        return null;
     }

//
// selectedEvent:
//
    private long selectedEvent(int x, int y) {
	int i, n = 0;
        m_selectedEvent = 0;
 	int base = m_leftX + 1;
	for (i = m_firstDisplayed; i != endElement(); i = nextElement(i)) {
           // Only the columns drawn can be hit, as in updateDisplayImage.
           if (++n > m_graphTickNum || (!m_showLastElement && i == lastElement())) break;
           if (x>=base && x < base+m_graphTickWidth)  {
              if (y>m_scaleBottom && m_violationEvents[i]!=0) {
                 return m_violationEvents[i];
              } else {
                 m_selectedEvent = m_events[i];
                 m_selectedEventCol = i;
                 return m_events[i];
              }
           }
           base += m_graphTickWidth;
        } 
        return 0;
    }

    /**
     * Returns null when the event cannot be retrieved, and the caller then draws no icon.
     */
    private Image getErrorIcon(long eventNumber) {
       EventData event;
       try {
           event = EventCache.getInstance().retrieve(eventNumber);
       } catch (VTException e) {
           return null;
       }
       return Util.getEventIcon(event);
    }

    /**
     * Marks the image stale and asks for a repaint within 50 ms; the rebuild itself happens in
     * paint.
     */
    private void updateDisplay() {
	m_updateNecessary = true;
	repaint(50);
    }

    private void updateDisplayImage() {
	int      currentX;
	int      base;
	int      numValues;
	int      leftBottomY;
	int      leftBlockedY; 
	int	 runningThreadY, terminatedThreadY, readyThreadY;
	int	 lockBlockedY, deadlockedThreadY; 
	Graphics g;
	Polygon  p;

        // Nothing is drawn until createNewImage has built an image and laid out a positive scale
        // height.
        if (m_height < 1 || m_width < 1) return;
        if (m_iHeight < 1 || m_iWidth < 1) return;
        if (m_leftHeight < 1) return;
	g = m_image.getGraphics();


	// clear out any existing material in image

	g.setColor(getBackground());
	// Clears the side margins with the panel color; the plot area gets the table color, or light
	// gray during fast forward.
	g.fillRect(0, 0, m_leftX, m_iHeight);
	g.fillRect(m_rightX, 0, m_rightX, m_iHeight);

	// prepare the graph: a white backgound inset with a border

	g.setColor(m_background);
	if (m_ff) g.setColor(Color.lightGray);
	g.fillRect(m_leftX, 0, m_graphWidth, m_iHeight);
	// Scales are drawn before the clip is set so they can sit in the margins; everything after
	// stays inside the plot area.
	drawScales(g);

	// clip the graph image

	g.setClip(m_leftX, 0, m_graphWidth, m_iHeight);

	// Draw the legend on top of the graphic area.

	drawLegend(g);

        // Set up the thread status polygons

	leftBottomY   = m_scaleBottom - (int) (m_eventRate[m_firstDisplayed] * m_rightFactor);
	leftBlockedY  = m_scaleBottom - (int) (m_blockedThreads[m_firstDisplayed] * m_leftFactor);
	lockBlockedY  = m_scaleBottom - (int) (m_lockBlockedThreads[m_firstDisplayed] * m_leftFactor);
	runningThreadY = m_scaleBottom - (int) (m_runningThreads[m_firstDisplayed] * m_leftFactor);
	readyThreadY  = m_scaleBottom - (int) (m_readyThreads[m_firstDisplayed] * m_leftFactor);
	terminatedThreadY = m_scaleBottom - (int) (m_terminatedThreads[m_firstDisplayed] * m_leftFactor);
	deadlockedThreadY = m_scaleBottom - (int) (m_deadlockedThreads[m_firstDisplayed] * m_leftFactor);

	currentX   = m_leftX + 1;
	numValues     = 0;
        Point selectedPoint = null;
      	for (int i = m_firstDisplayed; i != endElement(); i = nextElement(i)) {
   	    numValues++;
            if (numValues>m_graphTickNum) break;
	    if (!m_showLastElement && i==lastElement()) break;
	    // Column i spans currentX to base. Each band is a trapezoid from the previous value to
	    // this one, down to the axis. The bands are painted tallest first, so each later band
	    // covers the lower part of the one before and the stacked heights appear as separate
	    // colors.
	    base = currentX + m_graphTickWidth;

	    // draw termination thread status
        int terminatedY = m_scaleBottom - (int) (m_terminatedThreads[i] * m_leftFactor);

	if (m_displayTerminated) {
		g.setColor(m_terminatedThreadColor);
		p = new Polygon();
		p.addPoint(currentX, terminatedThreadY);
		p.addPoint(base, terminatedY);
		p.addPoint(base, m_scaleBottom);
		p.addPoint(currentX, m_scaleBottom);
		g.fillPolygon(p);
            }

            // draw waiting thread status
  	    g.setColor(m_blockedThreadColor);
            int myY = m_scaleBottom -
	       (int) (m_blockedThreads[i] * m_leftFactor);
	    p = new Polygon();
	    p.addPoint(currentX, leftBlockedY);
	    p.addPoint(base, myY);
	    p.addPoint(base, m_scaleBottom);
	    p.addPoint(currentX, m_scaleBottom);
	    g.fillPolygon(p);
	    leftBlockedY = myY;

            // draw blocked thread status
  	    g.setColor(m_lockBlockedThreadColor);
            myY = m_scaleBottom -
	       (int) (m_lockBlockedThreads[i] * m_leftFactor);
	    p = new Polygon();
	    p.addPoint(currentX, lockBlockedY);
	    p.addPoint(base, myY);
	    p.addPoint(base, m_scaleBottom);
	    p.addPoint(currentX, m_scaleBottom);
	    g.fillPolygon(p);
	    lockBlockedY = myY;

          if (m_displayDeadlocked) {
		g.setColor(m_deadlockedThreadColor);
		myY = m_scaleBottom -
		      (int) (m_deadlockedThreads[i] * m_leftFactor);
		p = new Polygon();
		p.addPoint(currentX, deadlockedThreadY);
		p.addPoint(base, myY);
		p.addPoint(base, m_scaleBottom);
		p.addPoint(currentX, m_scaleBottom);
		g.fillPolygon(p);
		deadlockedThreadY = myY;
          }
          // draw ready thread status
  	      g.setColor(m_readyThreadColor);
              myY = m_scaleBottom -
	        (int) (m_readyThreads[i] * m_leftFactor);
	      p = new Polygon();
	      p.addPoint(currentX, readyThreadY);
	      p.addPoint(base, myY);
	      p.addPoint(base, m_scaleBottom);
	      p.addPoint(currentX, m_scaleBottom);
	      g.fillPolygon(p);
 	      readyThreadY = myY;

           // draw running thread status
  	      g.setColor(m_runningThreadColor);
              myY = m_scaleBottom -
	        (int) (m_runningThreads[i] * m_leftFactor);
	      p = new Polygon();

	      p.addPoint(currentX, runningThreadY);
	      p.addPoint(base, myY);
	      p.addPoint(base, m_scaleBottom);
	      p.addPoint(currentX, m_scaleBottom);
	      g.fillPolygon(p);
 	      runningThreadY = myY;

	      // draw terminated thread line

		g.setColor(m_foreground);
		// The terminated outline is always drawn, even while the terminated band is hidden.
		g.drawLine(currentX, terminatedThreadY,
			   base, terminatedY);
		terminatedThreadY = terminatedY;

	    g.setColor(m_eventRateColor);
	    myY = m_scaleBottom - (int) (m_eventRate[i] * m_rightFactor);

	    // The rate line is drawn twice, one pixel apart, to make it thicker, and gets a dot at the
	    // column start when above the axis.
	    g.drawLine(currentX-1, leftBottomY-1, base-1, myY-1);
	    if (myY < m_scaleBottom) {
	       g.drawLine(currentX-1, leftBottomY, base-1, myY);
	       g.fillOval(currentX - 2, leftBottomY - 2, 4, 4);
            }
	    leftBottomY = myY;

            if (m_violationEvents[i] != 0) {
               Image errImg = getErrorIcon(m_violationEvents[i]);
               if (errImg != null) {
                  // Violation icons sit in the strip just above the scrollbar, and "..." after one
                  // marks several violations in the same column.
                  g.drawImage(errImg, currentX, 
                      m_iHeight - errImg.getHeight(null) - SCROLLBAR_HEIGHT,
                      null);
                  if (m_multiViolationEvents[i]) {
                      g.setColor(m_foreground);
                      g.drawString("...", 
                         currentX+errImg.getWidth(null),
                         m_iHeight - SCROLLBAR_HEIGHT - 2);
                  }
               }
            }

            if (m_events[i]==m_selectedEvent && i==m_selectedEventCol) {
               // Only the position is stored; the marker is drawn after the loop so it lies on top
               // of everything.
               selectedPoint = new Point(base, 22);
            }
	    g.setColor(m_foreground);
	    String s;
	    if ((s = tickTimeLabel(i)) != null) {
              g.drawLine(currentX, m_scaleBottom, 
		    currentX, m_scaleBottom + (SCROLLBAR_HEIGHT));
	      g.drawString(s, currentX + 2, m_scaleBottom + SCROLLBAR_HEIGHT);
	    }

	    currentX += m_graphTickWidth;
         }

       // Draw CPU ticks
       if (m_showCpuLines) {
          int prevY = m_scaleBottom;
	  for (int i=1; i<=m_cpus; i++) {
             int y = m_scaleBottom - (int) (i * m_leftFactor);
             if (y<prevY-2 || i == m_cpus) {
                 g.setColor(m_cpuTickColor);
                 g.drawLine(m_leftX, y, m_rightX, y);
             } 
             prevY = y;
          }
       }
       if (selectedPoint!=null) {
           g.setColor(m_foreground);
           // Three one-pixel lines form a 3 px wide bar from y 24 down to the axis.
           g.drawLine(selectedPoint.x+1, selectedPoint.y+2, selectedPoint.x+1, m_scaleBottom);
           g.drawLine(selectedPoint.x, selectedPoint.y+2, selectedPoint.x, m_scaleBottom);
           g.drawLine(selectedPoint.x-1, selectedPoint.y+2, selectedPoint.x-1, m_scaleBottom);
       }
       if (m_ff) {
           drawFFMessage(g);
       }
       g.dispose();
       m_updateNecessary = false;
    }

    void drawFFMessage(Graphics g) {
       final int BORDER_WIDTH = 8;

       Image icon;
       String message;
       // The message depends on the ControlPanel's fast-forward state.
       if (ControlPanel.getInstance().FastForwarding())
       {
	  icon = Util.getImage(35);
	  message = "Analysis suspended";
       }
       else 
       {
          icon = Util.getImage(7);
          message = "No events being received";
       }

       FontMetrics fm = g.getFontMetrics();
       int messageWidth = fm.stringWidth(message);
       int messageHeight = fm.getHeight();
       int iconWidth = icon.getWidth(null);
       int iconHeight = icon.getHeight(null);
       // The box is three borders wide plus the icon and text, and as tall as the taller of the
       // two plus two borders. It is centered in the plot area and lifted by the scrollbar height.
       int width = BORDER_WIDTH + iconWidth + BORDER_WIDTH + messageWidth + BORDER_WIDTH;
       int height = (messageHeight > iconHeight ? messageHeight : iconHeight) +
									(BORDER_WIDTH+BORDER_WIDTH);
       int x = m_leftX + (m_graphWidth - width)/2;
       int y = (m_iHeight -height)/2 - SCROLLBAR_HEIGHT;
       g.setColor(m_background);
       g.fillRect(x, y, width, height);
       g.setColor(getBackground());
       // Three nested raised rectangles give a 3 px bevel.
       g.draw3DRect(x, y, width, height, true);
       g.draw3DRect(x+1, y+1, width-2, height-2, true);
       g.draw3DRect(x+2, y+2, width-4, height-4, true);
       g.setColor(m_foreground);
       g.drawImage(icon, x + BORDER_WIDTH, y + (height - iconHeight)/2, null);
       g.drawString(message, x + BORDER_WIDTH + iconWidth+BORDER_WIDTH,
		    y + (height - messageHeight)/2 + fm.getMaxAscent());
    }

    /**
     * Calls paint directly, skipping the usual background clear, since the offscreen image covers
     * the whole panel.
     */
    public void update(Graphics g) 
    { 
	paint(g);
    }

    public void paint(Graphics g)
    {
       // Before any image exists, only the child components are painted.
       if (m_iHeight < 1 || m_iWidth < 1) { 
	  super.paint(g);
	  return;
       }
       if (m_updateNecessary) updateDisplayImage();

	   super.paint(g);
       g.drawImage(m_image, 0, 0, null);
    }

//  D R A W I N G  U T I L I T Y  F U N C T I O N S

//
// Set up the legend, stating how the thread states are color-coded
//
    private void initLegendInfo()
    {
	// Entry 0 is a title with no color square. Entries 3, 5, 6 and 7 start hidden and are turned
	// on per call by drawLegend or legendWidth.
	m_legendCount = 8;
	m_legendStrings = new String[m_legendCount];
	m_legendColors = new Color[m_legendCount];
        m_legendIncrs = new int[m_legendCount];
        m_legendDrawFlags = new boolean[m_legendCount];

        m_legendStrings[0] = "Threads: ";
        m_legendColors[0] = Color.black;

	m_legendStrings[1] = "Running";
	m_legendColors[1] = m_runningThreadColor;

        m_legendStrings[2] = "Ready";
        m_legendColors[2] = m_readyThreadColor;

	m_legendStrings[3] = "Blocked";
	m_legendColors[3] = m_lockBlockedThreadColor;

	m_legendStrings[4] = "Waiting";
	m_legendColors[4] = m_blockedThreadColor;

	m_legendStrings[5] = "Terminated";
	m_legendColors[5] = m_terminatedThreadColor;

	m_legendStrings[6] = "Deadlocked";
	m_legendColors[6] = m_deadlockedThreadColor;

	m_legendStrings[7] = "Suspended";
	m_legendColors[7] = m_suspendedThreadColor;

	FontMetrics fm = m_image.getGraphics().getFontMetrics();
	int blankWidth = fm.stringWidth("  ");
	// Each step is the label width plus spacing; colored entries also add the 8 px square and 4 px
	// gap, matching where drawLegend places them.
	m_legendIncrs[0] = fm.stringWidth(m_legendStrings[0]) + 
	    blankWidth + blankWidth; 
	for (int i = 1; i < m_legendCount; i++) {
	  m_legendIncrs[i] = fm.stringWidth(m_legendStrings[i]) + blankWidth;
	  m_legendIncrs[i] += (LEGEND_SQUARE_SIZE + 4);
        }

	for (int i = 0; i < m_legendCount; i++) {
	     m_legendDrawFlags[i] = true;
	}
	m_legendDrawFlags[3] = false;
	m_legendDrawFlags[5] = false;
	m_legendDrawFlags[6] = false;
	m_legendDrawFlags[7] = false;
	m_legendHeight = fm.getHeight() + LEGEND_Y;
   }

    public int legendTextOffset() {
	return LEGEND_Y;
    }

    public int legendHeight() {
	return m_legendHeight;
    }

    /**
     * Sets the same flags drawLegend uses and sums their widths, so a caller can size space before
     * drawing with the same choices. The flags stay set afterward.
     */
    public int legendWidth(boolean blockedVisible,
	                   boolean terminatedVisible,
			   boolean deadlockedVisible,
			   boolean suspendedVisible)
    {
	m_legendDrawFlags[3] = blockedVisible;
        m_legendDrawFlags[5] = terminatedVisible;
        m_legendDrawFlags[6] = deadlockedVisible;
        m_legendDrawFlags[7] = suspendedVisible;

	int width = 0;
	for (int i = 0; i < m_legendCount; i++) {
	  if (m_legendDrawFlags[i])
	      width += m_legendIncrs[i];
        }
	return width;
    }

//
// drawLegend:
// Draw out legend describing color coding of threads.

    private void drawLegend(Graphics g) {
	int x = 0;

	// Only full-size graphs get a legend. The "Events" key is placed 60 px inside the right edge
	// and is left out if the thread legend already reaches that far.
	if (m_size != 3) return;

        x =  drawLegend(g, m_leftX + 10, 0, m_foreground,
		  true, m_displayTerminated, m_displayDeadlocked,
		  false);

        if (x<m_rightX-60) {
	   x = m_rightX - 60;
	   g.setColor(m_eventRateColor);
	   g.fillRect(x, LEGEND_SQUARE_Y, 
	   LEGEND_SQUARE_SIZE, LEGEND_SQUARE_SIZE);
	   g.setColor(m_foreground);
	   g.drawString("Events", x + 10, LEGEND_Y);
        }
    }

//
// local drawLEgend with parameters.
//
    public int drawLegend(Graphics g, int x, int y, Color foreground,
		  boolean displayBlocked, boolean displayTerminated, 
		  boolean displayDeadlocked, boolean displaySuspended) 
    {
	m_legendDrawFlags[3] = displayBlocked;
        m_legendDrawFlags[5] = displayTerminated;
        m_legendDrawFlags[6] = displayDeadlocked;
        m_legendDrawFlags[7] = displaySuspended;

	int legendY = y + LEGEND_SQUARE_Y;
	int labelY = y  + LEGEND_Y;
	int currentX = x;

	g.setColor(foreground);
	g.drawString(m_legendStrings[0], currentX, labelY);
	currentX += m_legendIncrs[0];
	for (int i = 1; i < m_legendCount; i++) {
	    if (m_legendDrawFlags[i]) {
	       g.setColor(m_legendColors[i]);
	       g.fillRect(currentX, legendY, LEGEND_SQUARE_SIZE,
		      LEGEND_SQUARE_SIZE);
	       g.setColor(foreground);
	       g.drawString(m_legendStrings[i],
	             currentX + LEGEND_SQUARE_SIZE + 2, labelY);
	       currentX += m_legendIncrs[i];
	     }
        }
	return currentX;
    }

//
// drawScales:
//
    private void drawScales(Graphics g) {
	int i, y;

	// draw left hand scale

        g.setColor(SystemColor.controlDkShadow);
        // Dark left and top edges with light right and bottom edges make the plot look sunken.
        g.drawLine(m_leftX, 0, m_leftX, m_iHeight);
	g.drawLine(m_leftX, 0, m_rightX, 0);

        g.setColor(SystemColor.controlHighlight);
        g.drawLine(m_rightX, 0, m_rightX, m_iHeight);
	g.drawLine(m_leftX, m_iHeight, m_rightX, m_iHeight);

	g.setColor(getForeground());
	for (i = 1; i < 5; i++) {
	    // Quarter ticks use integer division before scaling. Example: max 16 and factor 169/16 put
	    // the first tick at 4 * 10.56, so 42 px up. The top tick is moved 3 px down.
	    y = m_scaleBottom - (int) (i * m_leftMax / 4 * m_leftFactor);
	    if (i == 4) y += 3;
	    g.drawLine(m_leftX, y, m_leftX - 5, y);
            if (m_size>1 || i==4)
	        g.drawString(m_leftLabels[i-1], m_leftX - 6 - m_leftLabelIndent, y+4);
	}

	g.setColor(m_cpuTickColor);
	// One short tick per CPU on the left axis, drawn whether or not the CPU lines are on.
	for (i = 1; i <=m_cpus; i++) {
	    y = m_scaleBottom - (int) (i * m_leftFactor);
	    g.drawLine(m_leftX, y, m_leftX - 5, y);
	}

	g.setColor(m_foreground);

	// draw right hand scale

        g.setColor(m_eventRateColor);
        for (i = 1; i < 5; i++) {
	    y = m_scaleBottom - (int) (i * m_rightMax / 4 * m_rightFactor);
	    if (i == 4) y += 3;
	    g.drawLine(m_rightX, y, m_rightX + 5, y);
            if (m_size>1 || i==4)
 	    g.drawString(m_rightLabels[i-1], m_rightX + 11, y+4);
	}

	// draw x scale

        g.setColor(m_foreground);
	g.drawLine(m_leftX, m_scaleBottom, m_leftX + m_graphWidth, m_scaleBottom);
	int x = m_leftX+1;
	// Marks every column boundary below the axis.
	for (i = 1; i < m_graphTickNum; i++) {
	    x += m_graphTickWidth;
	    if (m_graphTickWidth > 5 || i % 5 == 0)
	        g.drawLine(x, m_scaleBottom, x, m_scaleBottom + 5);
       }
    }

/* *************************************************************************
   E N C A P S U L A T I O N   F U N C T I O N S
***************************************************************************/

    public void setActiveCPUs(int cpus) {
      // Only stores the count; the lines appear at the next redraw.
      m_cpus = cpus;
    }

    public void reset()
    {
	m_displayTerminated = false;
	m_displayDeadlocked = false;
	Dimension d = getSize();
	m_width   = d.width;
	m_height  = d.height;
	m_nextUpdateTime = 0;

	// Zeroing the image height forces createNewImage to rebuild even at the same size, and zeroing
	// both maxima forces new scale labels.
	m_iHeight = 0;
	m_rightMax = 0;
	m_leftMax = 0;
	m_maxThreads = 1; m_maxRate = 1;

	createNewImage();

	// Empties the buffer at its current start and zeroes the slot before it, as the constructor
	// does.
	m_endValue = m_startValue;
        m_events[lastElement()] = 0;
	m_droppedElements = 0;
        m_firstDisplayed = m_startValue;
        m_selectedEvent = 0;
        m_currentViolationEvent = 0;
        m_currentViolationCount = 0;
        m_cpus = 0;
        m_showLastElement = false;
        // Also clears fast forward for every graph, since the flag is static.
        m_ff = false;
	updateDisplay();
	// The image is rebuilt and painted at once, without waiting for the queued repaint.
	updateDisplayImage();
        Graphics g = getGraphics();
        paint(g);
        if (g != null) g.dispose();
    }

    public void componentHidden(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}

    /**
     * Reads the new size and rebuilds the image and layout for it.
     */
    public void componentResized(ComponentEvent e) {
	Dimension d = getSize();
	m_width   = d.width;
	m_height  = d.height;
	createNewImage();
	updateDisplay();
    }
    public void componentShown(ComponentEvent e) {}

    public Dimension getPreferredSize() { 
	int h = 220;
	if (!Util.isJava2()) h = 160;
	// At width 670 the layout in createNewImage gives 35 columns.
	return new Dimension(670, h); 
    }

}
