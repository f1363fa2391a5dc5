/*
 * Lays out the given buttons in one centred FlowLayout row, in argument order, with 5 pixels above
 * and below; the one-argument form uses a 10-pixel gap.
 */
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;

/**
 * The row of buttons at the bottom of a window or dialog. The callers keep their own listeners on
 * the buttons.
 */
public class ButtonPanel extends Panel {

    public ButtonPanel(Button... buttons) {
        this(10, buttons);
    }

    /** gap: pixels between the buttons. */
    public ButtonPanel(int gap, Button... buttons) {
        super(new FlowLayout(FlowLayout.CENTER, gap, 5));
        for (int i = 0; i < buttons.length; i++)
            add(buttons[i]);
    }
}
