/*
 * Implementations report how much room a piece of data needs and draw it inside the insets they
 * are given.
 */
import java.awt.Graphics;
import java.awt.Insets;

/**
 * Draws the data a Flyover shows and gives its size.
 */
public interface Render {
    /** Draws the data inside the insets of the clip area. */
    public void render(Graphics g, Object data, Insets insets);
    public int getWidth(Object data);
    public int getHeight(Object data);
}
