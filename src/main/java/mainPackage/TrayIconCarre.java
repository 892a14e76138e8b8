/*
 * Starts the application's background services and its system tray menu. main opens the shared
 * SQLite helper and loads properties. It then runs the web server on a scheduled thread pool,
 * schedules the categorizer and RDF sender to repeat on that pool, and builds the tray on the
 * Swing event thread. The static fields are shared between main, the menu listeners and the exit
 * handler. Frames are created on first use and reused afterwards, and exit stops the server and
 * pool, saves properties and closes the database before ending the JVM.
 */
package mainPackage;

import dialogs.AboutJFrame;
import dialogs.GraphJFrame;
import dialogs.SetUserJFrame;

import finals.Finals;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.tmatesoft.sqljet.browser.DBBrowser;

import scheduler.CategorizerExecutionRunnable;
import scheduler.RDFSenderExecutionRunnable;

import sqlite.MySQLiteHelper;

import tools.Files;
import tools.RefineryUtilities;

import webserver.WServer;

public class TrayIconCarre {
	
	/**
	 * The database helper is passed to the server, both periodic jobs and the graph frame, and
	 * closed on exit.
	 */
	static MySQLiteHelper db;
	static ScheduledExecutorService scheduler = null;
    static WServer wServer;
    static DBBrowser br = null;
    static AboutJFrame ab = null;
    public static SetUserJFrame su = null;
    static GraphJFrame gb = null;
    
    public static void main(String[] args) {
        
    	//The first step is to create the log folder - if it's not already existed - 
    	try {
			// The folder must exist before the FileHandler opens its log file inside it. The
			// handler rotates over 3 files of up to 1 MiB each and appends to existing ones, and
			// it sits on the root logger, so records from loggers that pass them to their parents
			// end up there.
			Files.createDirectory(Finals.logsFolder);
			Logger.getLogger("").addHandler(new FileHandler(Finals.logs, 1024*1024, 3, true));
		} catch (IOException ex) {
			Logger.getLogger(TrayIconCarre.class.getName()).log(Level.SEVERE, null, ex);
		} catch (SecurityException ex) {
			Logger.getLogger(TrayIconCarre.class.getName()).log(Level.SEVERE, null, ex);
		}
    	
    	db = MySQLiteHelper.getInstance();
    	// Properties must be loaded before anything below reads Finals values such as the pool
    	// size and the periodic intervals.
    	Finals.loadProperties();
    	
    	//Start the web server
		wServer = new WServer(db);
		// The pool size comes from the loaded properties, and the server and both periodic jobs
		// share these threads.
		scheduler = Executors.newScheduledThreadPool(Finals.threadsOnScheduler);
		// The server is submitted once, while the two jobs below repeat at fixed rates. The RDF
		// sender first runs half of its own period after the categorizer's first run: with periods
		// of 600 s and 300 s, the categorizer first runs at 600 s and the sender at 750 s, then
		// every 300 s.
		scheduler.execute(wServer);
		
		//Start the categorizer with periodical run in background
		scheduler.scheduleAtFixedRate(new CategorizerExecutionRunnable(db,Finals.indexForCategorizer), Finals.checkingPeriodOfCategorizer, Finals.checkingPeriodOfCategorizer, TimeUnit.SECONDS);
		
		//Start the rdfsender with periodical run in background
		scheduler.scheduleAtFixedRate(new RDFSenderExecutionRunnable(db), Finals.checkingPeriodOfCategorizer+Finals.checkingPeriodOfRDFSender/2, Finals.checkingPeriodOfRDFSender, TimeUnit.SECONDS);
    	
        try {
        	// If the Windows look and feel cannot be loaded, the error is only printed and the
        	// default look stays in place.
        	UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (UnsupportedLookAndFeelException ex) {
        	ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        
        // Turns off bold text in the Metal look and feel, which applies when the Windows look was
        // not set.
        UIManager.put("swing.boldMetal", Boolean.FALSE);
        
        // The tray and its frames are built on the event dispatch thread; main returns while the
        // scheduled services keep running.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            // Create and start the GUI
            public void run() {
                createAndShowGUI();
            }
        });
    }
    

    
    private static void createAndShowGUI() {
        // Check the SystemTray support
        if (!SystemTray.isSupported()) {
            // Without tray support no menu is built, but the server and periodic jobs started in
            // main keep running.
            System.out.println("SystemTray is not supported");
            return;
        }
        
        // Create a popup menu
        final PopupMenu popup = new PopupMenu();
        // Kept in the static Finals field, which the exit handler also uses to remove the icon
        // from the tray.
        Finals.trayIcon = new TrayIcon(Finals.putIconImage(),"CARRE Lifestyle Aggregator v1.1");
        // Set tray icon image auto resize
        Finals.trayIcon.setImageAutoSize(true);
        Finals.trayIcon.setToolTip("CARRE Lifestyle Aggregator");
        final SystemTray tray = SystemTray.getSystemTray();
        
        // Create menu items
        MenuItem aboutItem = new MenuItem("About");
        aboutItem.setFont(new Font("Tahoma",Font.BOLD,11));
        MenuItem accountItem = new MenuItem("Set Account");
        MenuItem browseDBItem = new MenuItem("Browse DB");
        MenuItem visualItem = new MenuItem("Visualization of Results");
        CheckboxMenuItem cb1 = new CheckboxMenuItem("Start with Windows");
        // The checkbox starts from the stored start-with-Windows setting.
        if (Finals.stWithWindows){
        	cb1.setState(true);
        }
        else{
        	cb1.setState(false);
        }
        MenuItem exitItem = new MenuItem("Exit");
        
        //Add components to popup menu
        popup.add(aboutItem);
        popup.add(accountItem);
        popup.addSeparator();
        popup.add(browseDBItem);
        popup.add(visualItem);
        popup.addSeparator();
        popup.add(cb1);
        popup.addSeparator();
        popup.add(exitItem);
        
        Finals.trayIcon.setPopupMenu(popup);
        
        try {
            // If adding fails, the method returns before any listener below is attached.
            tray.add(Finals.trayIcon);
        } 
        catch (AWTException e) {
            System.out.println("TrayIcon could not be added.");
            return;
        }
        
        aboutItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The About frame is created on the first click and reused; each click recenters
                // it and shows it again.
                if (ab == null){
                	ab = new AboutJFrame();
         		}
                RefineryUtilities.centerFrameOnScreen(ab);
                ab.setVisible(true);
            }
        });
        
        accountItem.addActionListener(new ActionListener() {
            
        	public void actionPerformed(ActionEvent e) {
                if(su == null){
                	su = new SetUserJFrame();
                }
                RefineryUtilities.centerFrameOnScreen(su);
                // The account frame's values are reloaded on every open, not only when it is first
                // created.
                su.initiateValues();
                su.setVisible(true);
            }
        });
        
        browseDBItem.addActionListener(new ActionListener() {
            
        	public void actionPerformed(ActionEvent e) {
        		// The browser is built against the database file at Finals.dbURL only on the first
        		// click; later clicks show the same window again.
        		SwingUtilities.invokeLater(new Runnable() {
        			public void run() {
        				if(br == null){
        					br = new DBBrowser();
        					br.createGUI(new File(Finals.dbURL), false, true);
        					br.showGui();
        				}
        				else{
        					br.showGui();
        				}
        			}
        		});		
            }
        });
        
        visualItem.addActionListener(new ActionListener() {
            
        	public void actionPerformed(ActionEvent e) {
        		if(gb == null){
        			gb = new GraphJFrame(db);
        		}
        		RefineryUtilities.centerFrameOnScreen(gb);
        		// The frame is built once with the shared database, and each open calls
        		// refreshResutls before showing it.
        		gb.refreshResutls();
        		gb.setVisible(true);
            }
        });
        
        cb1.addItemListener(new ItemListener() {
        	
        	public void itemStateChanged(ItemEvent e) {
        	    // Only the Finals.stWithWindows flag changes here; nothing is written until exit
        	    // calls Finals.saveProperties.
        	    int cb1Id = e.getStateChange();
        	    if (cb1Id == ItemEvent.SELECTED) {
        	    	Finals.stWithWindows = true;
        	    } else {
        	    	Finals.stWithWindows = false;
        	    }
        	}
        });
        
        exitItem.addActionListener(new ActionListener() {
            
        	public void actionPerformed(ActionEvent e) {
                // Shutdown order: remove the icon, stop the server, interrupt the scheduled jobs and
                // let a running one finish, save properties, close the database, then exit the JVM.
                tray.remove(Finals.trayIcon);
                wServer.doStop();
                // shutdownNow interrupts running jobs and drops pending runs. awaitTermination
                // then waits up to 30 s for them to end, and an interrupt during that wait is only
                // logged before shutdown goes on.
                scheduler.shutdownNow();
                try {
                    scheduler.awaitTermination(30, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                    Logger.getLogger(TrayIconCarre.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Properties are saved and the database closed after the jobs are stopped or the
                // wait has run out. System.exit then ends the JVM, including any thread still
                // running.
                Finals.saveProperties();
                db.closeConnecion();
                System.exit(0);
            }
        });
    }
    
}
