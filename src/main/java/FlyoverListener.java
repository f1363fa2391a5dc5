/*
 * Receives presses, releases and clicks from a Flyover, which keeps one listener at a time.
 */
import java.awt.event.MouseEvent;

/**
 * Mouse events on a Flyover, in the coordinates of the component it was displayed over.
 */
public interface FlyoverListener {
    public void flyoverMousePressed(MouseEvent evt);
    public void flyoverMouseReleased(MouseEvent evt);
    public void flyoverMouseClicked(MouseEvent evt);
}
