/*
 * Builds a fixed-size About window: a column of labels with the name (in bold, through Swing's
 * HTML rendering), version, release date, developer and e-mail taken from Finals, with the
 * application icon to its left.
 */
package dialogs;

import finals.Finals;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Window with the application's information and logo.
 */
public class AboutJFrame extends JFrame {

    public AboutJFrame() {
        super("About " + Finals.appName);
        // Closing only hides the window, so the same instance can be shown again later.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setIconImage(Finals.putIconImage());

        JPanel info = new JPanel(new GridLayout(0, 1, 0, 4));
        info.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        info.add(new JLabel("<html><b>" + Finals.appName + "</b></html>"));
        info.add(new JLabel("Version: " + Finals.appVersion));
        info.add(new JLabel("Release Date: " + Finals.appReleaseDate));
        info.add(new JLabel("Developer: " + Finals.appDeveloper));
        info.add(new JLabel("E-mail: " + Finals.appEmail));

        getContentPane().add(new JLabel(new ImageIcon(Finals.putIconImage())), BorderLayout.WEST);
        getContentPane().add(info, BorderLayout.CENTER);
        // pack sizes the window to the labels and icon before resizing is turned off, so the fixed
        // size always fits the content.
        pack();
        setResizable(false);
    }
}
