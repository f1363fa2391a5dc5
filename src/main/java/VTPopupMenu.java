/*
 * Sets Util's default font on each popup menu as it is made.
 */
import java.awt.PopupMenu;

/**
 * A popup menu in the program's font.
 */
public class VTPopupMenu extends PopupMenu {

    public VTPopupMenu() {
        setFont(Util.getDefaultFont());
    }
}
