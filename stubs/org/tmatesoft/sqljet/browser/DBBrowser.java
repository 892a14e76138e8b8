/*
 * Stand-in for the SQLJet database browser (org.tmatesoft.sqljet.browser.DBBrowser), which no
 * registry serves: a small working replacement with only the members this project calls. It shows
 * each table of an SQLite file with its rows, read through sqlite-jdbc.
 */
package org.tmatesoft.sqljet.browser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class DBBrowser {

    JFrame frame;
    File db;

    /**
     * Builds a window for the database file; its tabs are read each time it is shown. The two
     * flags are options of the real browser and change nothing here.
     */
    public void createGUI(File db, boolean exitOnClose, boolean readOnly) {
        this.db = db;
        frame = new JFrame("Browse DB - " + db.getName());
        frame.setDefaultCloseOperation(exitOnClose ? JFrame.EXIT_ON_CLOSE : JFrame.HIDE_ON_CLOSE);
        frame.setSize(700, 450);
    }

    /** Reads each table of the database with its rows into one tab each, replacing the old tabs. */
    void readTables() {
        JTabbedPane tabs = new JTabbedPane();
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
                Statement st = conn.createStatement()) {
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = st.executeQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' ORDER BY name;")) {
                while (rs.next()) {
                    tables.add(rs.getString(1));
                }
            }
            for (String table : tables) {
                try (ResultSet rs = st.executeQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\";")) {
                    ResultSetMetaData md = rs.getMetaData();
                    Vector<String> columns = new Vector<>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        columns.add(md.getColumnName(c));
                    }
                    Vector<Vector<Object>> rows = new Vector<>();
                    while (rs.next()) {
                        Vector<Object> row = new Vector<>();
                        for (int c = 1; c <= md.getColumnCount(); c++) {
                            row.add(rs.getObject(c));
                        }
                        rows.add(row);
                    }
                    tabs.addTab(table, new JScrollPane(new JTable(new DefaultTableModel(rows, columns))));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(DBBrowser.class.getName()).log(Level.SEVERE, null, ex);
        }
        frame.getContentPane().removeAll();
        frame.getContentPane().add(tabs);
        frame.revalidate();
        frame.repaint();
    }

    public void showGui() {
        readTables();
        frame.setVisible(true);
    }
}
