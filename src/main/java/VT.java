/**
 * Holds constants shared across the application: window and column names and widths, and a help
 * command name. It also holds boolean flags computed once at class initialisation from BasicUtils
 * operating-system and architecture checks. The last two are the 32-bit mask OBJ_MASK and
 * RANK_SHIFT, which equals 64.
 */
class VT
{

	public static final boolean MPI  = false; 

	public static final String AppName          = "Visual Threads";
	public static final String TransitionsName  = "State Transitions";
	public static final int TransitionsNameWidth = 100;

	public static final int ObjectBrowserWidth = 500;
        public static final int ObjectBrowserIdWidth = 40;

        public static final boolean NUMA = BasicUtils.IsTru64;
        
        public static final boolean CPU = (!BasicUtils.isLinux() && BasicUtils.IsAlpha) || BasicUtils.IsVMS;

        public static final boolean VTI = BasicUtils.IsTru64;

        public static final boolean FF = BasicUtils.IsTru64;

        public static final boolean ATTACH = BasicUtils.IsTru64;

        public static final boolean TSE = (!BasicUtils.isLinux() && BasicUtils.IsAlpha) || BasicUtils.IsHPUX || BasicUtils.IsVMS;

	public static final String HelpCommand = "VisualThreads";

	public static final boolean SYNC = true;

        public static final long OBJ_MASK = 0xFFFFFFFFL;
       
        public static final long RANK_SHIFT = 0x40;
}
