package tools;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Helpers for placing windows.
 */
public class RefineryUtilities {

    /**
     * Centres the window within the screen's usable area.
     */
    public static void centerFrameOnScreen(Window frame) {
        Rectangle s = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Dimension f = frame.getSize();
        frame.setLocation(s.x + Math.max(0, (s.width - f.width) / 2), s.y + Math.max(0, (s.height - f.height) / 2));
    }
}
