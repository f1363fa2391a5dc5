// Stand-in for the third-party Symantec widget library, written from this program's calls.
package symantec.itools.awt;

import java.awt.ScrollPane;

/** Scrolls its one child when the child wants more room than the panel has. */
public class ScrollingPanel extends ScrollPane {
    public ScrollingPanel() {
        super(SCROLLBARS_AS_NEEDED);
    }
}
