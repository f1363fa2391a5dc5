// Stand-in for the third-party JClass widget library, written from this program's calls.
package jclass.bwt;

import java.util.EventObject;

/** A button press or an outliner node activation. */
public class JCActionEvent extends EventObject {
    JCActionEvent(Object source) {
        super(source);
    }
}
