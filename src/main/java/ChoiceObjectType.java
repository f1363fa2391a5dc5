/*
 * An AWT drop-down that lets the user pick an object type, and converts between the selected entry
 * and the numeric type codes used elsewhere. It has two modes: a locks-only list and a full list,
 * each ending in a wildcard entry that stands for any type and maps to code 0. getObjectType maps
 * the selected index to a code, and setValue maps a code back to an entry by its label text.
 */
import java.awt.Choice;

class ChoiceObjectType extends Choice {

    boolean m_mutexOrLockOnly;
    /**
     * Index of the wildcard entry, which is the last item in either mode.
     */
    int m_wildcardIndex;
    final String m_thread = "Thread";
    final String m_mutex = "Mutex";
    final String m_rw = "Read-write lock";
    final String m_cv = "Condition variable";
    final String m_key = "Key";
    final String m_any = "Any object";
    final String m_anyLock = "Any mutex or read-write lock";
    final String m_communicator = "Communicator";
    final String m_process = "Process";

    public ChoiceObjectType() {
        this(false);
    }

    public ChoiceObjectType(boolean mutexOrLocksOnly) {

        m_mutexOrLockOnly = mutexOrLocksOnly;
        // The wildcard is selected at construction, so an index is always selected.
        if (m_mutexOrLockOnly) {
            add(m_mutex);
            add(m_rw);
            add(m_anyLock);
            m_wildcardIndex = 2;
            select(m_wildcardIndex);
        } else {
            add(m_thread);
            add(m_mutex);
            add(m_rw);
            add(m_cv);
            add(m_key);
            add(m_any);
            m_wildcardIndex = 5;
            select(m_wildcardIndex);
        }
    }

    public boolean wildcardSelected() {
        if (getSelectedIndex() != m_wildcardIndex) {
            return false;
        }
        return true;
    }

    public int getObjectType() {
        int value;
        int choice = getSelectedIndex();


        if (m_mutexOrLockOnly) {
            switch (choice) {
                // Code 0 here means any mutex or read-write lock, the same value the wildcard
                // gives in the full list.
                case 0:		// Mutex
                    value = 18;
                    break;
                case 1:		// RW Lock
                    value = 22;
                    break;
                case 2:		// Any mutex or RW lock
                    value = 0;
                    break;

                default:
                    // An unexpected index is reported as an internal error and treated as the
                    // wildcard code 0.
                    MessageHandler mhandler = MessageHandler.getInstance();
                    mhandler.handleMessage(this, new Message(0,
                            "InternalError",
                            "ChoiceThreadExp.getExpressionType",
                            "Unexpected choice index: " + choice));
                    value = 0;
                    break;
            }
        } else {
            switch (choice) {
                case 0:		// Thread
                    value = 20;
                    break;
                case 1:		// Mutex
                    value = 18;
                    break;
                case 2:		// RW Lock
                    value = 22;
                    break;
                case 3:		// Cond Var
                    value = 19;
                    break;
                case 4:		// Key
                    value = 21;
                    break;
                // The wildcard and the default branch both return 0, so callers cannot tell them
                // apart by the returned value.
                case 5:		// Any object
                    value = 0;
                    break;
                default:
                    MessageHandler mhandler = MessageHandler.getInstance();
                    mhandler.handleMessage(this, new Message(0,
                            "InternalError",
                            "ChoiceObjectType.getObjectType",
                            "Unexpected choice index: " + choice));
                    value = 0;
                    break;
            }
        }
        return (value);
    }

    public void setValue(int type) {

        // Code 0 selects the wildcard entry by index, whichever mode the list is in.
        if (type == 0) {
            this.select(m_wildcardIndex);
            return;
        }

        switch (type) {
            // Entries are selected by label text, so each label here must match the text added in
            // the constructor.
            case 20:
                this.select(m_thread);
                break;
            case 18:
                this.select(m_mutex);
                break;
            case 22:
                this.select(m_rw);
                break;
            case 19:
                this.select(m_cv);
                break;
            case 21:
                this.select(m_key);
                break;
            default:
                MessageHandler mhandler = MessageHandler.getInstance();
                // An unknown code is reported against the ControlPanel instance and leaves the
                // current selection unchanged.
                mhandler.handleMessage(ControlPanel.getInstance(), new Message(0,
                        "InternalError",
                        "ChoiceObjectType:setValue",
                        "Unexpected type: " + type));
                break;
        }
    }
}
