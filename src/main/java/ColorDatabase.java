/*
 * Supplies the shared palette for the display code. Creating the single static instance at class
 * load runs the constructor, which fills every static field: the link color and its tag string,
 * the window and table colors, the thread-state colors and seven named colors. The per-CPU-thread
 * palette is built lazily from the named colors on first request. Almost every accessor is static,
 * so they read the state the constructor left. `setDefaultColors` changes the foreground and
 * background for every later caller.
 */
import java.awt.Color;
import java.awt.SystemColor;

public final class ColorDatabase {
    /**
     * Built during static initialization, so every static accessor can rely on the fields set in
     * the constructor.
     */
    private static ColorDatabase	pmInstance = new ColorDatabase();
    private static Color		m_colors[];

    /**
     * The link color from the `LinkColor` setting; both `getDefObjectColor` overloads return it,
     * whatever argument is passed.
     */
    private static Color		m_defObject;
    private static String		m_defObjectString;
    private static Color 		m_background, m_foreground,
                                        m_textForeground, m_textBackground,
                                        m_tableForeground, m_tableBackground,
                                        m_tableLabel, m_tableHighLight;

    private static Color m_threadStateColors[];
    /**
     * Stays null until the first `getCpuThreadColor` or `getColorArray` call builds it.
     */
    private static Color m_cpuThreadColors[] = null;
    /**
     * Eight hand-picked colors followed by 24 generated ones, 32 in all.
     */
    private static final int m_cpuMaxColors = 8 + 24;

    public ColorDatabase() {
	super();

    // default object color
        int defObject = GlobalState.getInstance().getint("LinkColor");
    
        // `Color(int)` reads the low 24 bits as RGB and forces full opacity, so 0x0000FF gives
        // opaque blue.
        m_defObject = new java.awt.Color(defObject);
        // A tag such as "[color=0-0-255]" for that blue, with the channels as decimals joined by
        // dashes.
        m_defObjectString = new String("[color=" +
                        m_defObject.getRed() + "-" +
                        m_defObject.getGreen() + "-" +
                        m_defObject.getBlue() + "]");

/* 
   set non-system colors to black/white.
 */
	m_background = SystemColor.control;
	m_foreground = SystemColor.controlText;
	// `getRGB` includes alpha, so only an all-zero ARGB value from the system (transparent black)
	// is replaced with opaque black.
	if (m_foreground.getRGB() == 0)
		m_foreground = Color.black;

	m_textForeground = Color.black;
	m_textBackground = Color.white;

	m_tableBackground = Color.white;
	m_tableHighLight = new Color(220,220,220);
	m_tableForeground = Color.black;
	// Labels share the same light gray object as the highlight.
	m_tableLabel = m_tableHighLight;

	// indexed by thread state; index 7 has no color
	m_threadStateColors = new Color[11];	

	m_threadStateColors[0] = Color.black;
	m_threadStateColors[1] = new Color(0,130,0);
	m_threadStateColors[2] = new Color(220,0,0);
	m_threadStateColors[3] = new Color(255,255,0);
	// States 3 and 4 share one yellow instance.
	m_threadStateColors[4] = m_threadStateColors[3];

	m_threadStateColors[5] = new Color(255,130,0);	
	m_threadStateColors[6] = Color.white;

	m_threadStateColors[8] = Color.gray;

	m_threadStateColors[9] =
		m_threadStateColors[2].darker();

	m_threadStateColors[10] =
		Color.blue.darker().darker();

	// `m_colors` and `m_colorNames` are parallel arrays, so index 2 is both blue and "blue".
	m_colors = new Color[7];
	m_colorNames = new String[7];
	m_colors[0] = Color.red.darker();
	m_colorNames[0] = new String("red");

	m_colors[1] = Color.green.darker();
	m_colorNames[1] = new String("green");

	m_colors[2] = Color.blue;
	m_colorNames[2] = new String("blue");

	m_colors[3] = Color.cyan.darker();
	m_colorNames[3] = new String("cyan");

	m_colors[4] = Color.magenta.darker();
	m_colorNames[4] = new String("magenta");

	m_colors[5] = Color.orange.darker();
	m_colorNames[5] = new String("orange");

	m_colors[6] = Color.black;
	m_colorNames[6] = new String("black");

	// This field and `m_colorNames` are declared after `pmInstance` without initializers, so the
	// values set here persist; an initializer on them would run after this constructor and
	// overwrite them.
	m_numColors = 7;
    }

    /**
     * Needs `m_colors` from the constructor, because the first eight slots reuse named colors.
     */
    private static void initCpuThreadColors() {
	int i, j;
	
	int g = 0;
	int n = 0;

	m_cpuThreadColors = new Color[m_cpuMaxColors];

	// 1. special colors first
	// first cpu thread
	m_cpuThreadColors[n++] = Color.pink;

	// colors like from surface
	m_cpuThreadColors[n++] = m_colors[5];
	m_cpuThreadColors[n++] = m_colors[1];
	m_cpuThreadColors[n++] = m_colors[3];
	m_cpuThreadColors[n++] = m_colors[2];
	m_cpuThreadColors[n++] = m_colors[4];
	m_cpuThreadColors[n++] = m_colors[0];
	m_cpuThreadColors[n++] = Color.yellow.darker();


	// Channels step through 0, 67, 134 and 201. Of the 64 triples, 32 reach a sum of at least 320;
	// only the first 24 in loop order fit before `n` reaches 32.
	int step = 67;

	// 2. fill the rest with generated colors that are not too dark
	for (g=0; g < 255 && n < m_cpuThreadColors.length; g += step) {
		for (i=0; i <=255 && n < m_cpuThreadColors.length; i+= step) {
			for (j=0; j < 255 && n < m_cpuThreadColors.length; j+= step) {
				// The sum threshold keeps out dark colors. The first color kept is red 134, green
				// 0, blue 201 (sum 335), because 134+0+134=268 falls short.
				if (i+j+g >= 320)
					m_cpuThreadColors[n++] = new Color(i, g, j);
			}
		}
	}

	return;
    }

    public static ColorDatabase getInstance() {
	return pmInstance;
    }

    public static Color getDefObjectColor(int arit) {
	return m_defObject;
    }

    public static Color getDefObjectColor() {
	return m_defObject;
    }
    public static String getDefObjectColorString(int arit) {
	return m_defObjectString;
    }

    public static String getDefObjectColorString() {
	return m_defObjectString;
    }

    public static Color getBackground() {
	return m_background;
    }

    public static Color getForeground() {
	return m_foreground;
    }

    public static Color getTextForeground() {
	return m_textForeground;
    }

    public static Color getTextBackground() {
	return m_textBackground;
    }

    public static Color getTableBackground() {
	return m_tableBackground;
    }

    public static Color getTableHighLight() {
	return m_tableHighLight;
    }

    public static Color getTableLabel() {
	return m_tableLabel;
    }

    public static Color getTableForeground() {
	return m_tableForeground;
    }

    public void save() {
    }

    public void restore() {
    }

    public int getNumColors() {
	return m_numColors;
    }

    public static Color getColor(int type) {
	return m_colors[type];
    }

    public String getColorName(int type) {
	return m_colorNames[type];
    }

    public void setDefaultColors(Color fg, Color bg) {
	m_foreground = fg;
	m_background = bg;
	Debug.out.println("FG: " + fg + "  BG: " + bg);
    }

    /**
     * The flag bits are tested in the order 0x10, 0x20, 0x40, so 0x30 gives gray (slot 8). Without
     * any of these bits the value itself is the index, so 3 gives yellow and 7 gives the empty
     * slot.
     */
    public static Color getThreadStateColor(int ts) {
	if ((ts & 0x10) != 0) {
		return m_threadStateColors[8];
	} else if ((ts & 0x20) != 0) {
		return m_threadStateColors[9];
	} else if ((ts & 0x40) != 0) {
		return m_threadStateColors[10];
	} else {
        	return m_threadStateColors[ts];
	}
    }

    /**
     * Returns the fixed size and does not build the palette.
     */
    public int getCpuThreadColorCount() {
	return m_cpuMaxColors;
    }

    public static Color getCpuThreadColor(int n) {
	if (m_cpuThreadColors == null)
		initCpuThreadColors();

	// Large values are divided by 16 before wrapping. For example, 10016 becomes 626, and 626 % 32
	// gives slot 18.
	if (n > 10000) {
		// we don't want subsequent indexes to collide 
		n >>= 4;
	}
	return m_cpuThreadColors[n % m_cpuThreadColors.length];
    }

    /**
     * Returns the internal array itself, so writes by a caller change what `getCpuThreadColor`
     * hands out.
     */
    public static Color[] getColorArray() {
	if (m_cpuThreadColors == null)
		initCpuThreadColors();

	return m_cpuThreadColors;
    }

    private static int	m_numColors;
    private static String m_colorNames[];
}
