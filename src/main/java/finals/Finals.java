package finals;

import java.awt.Image;
import java.awt.TrayIcon;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import mainPackage.TrayIconCarre;

import tools.Files;

/**
 * Final values/variables of the application.
 *
 */
public class Finals {

    ///////////////////// application information ///////////////////////////////////////////
    /**
     * For managing system tray.
     */
    public static TrayIcon trayIcon = null;
    /**
     * Application Name in String.
     */
    public static final String appName = "CARRE Lifestyle Aggregator";
    /**
     * Application Version in String.
     */
    public static final String appVersion = "v1.1";
    /**
     * Application Release Date in String.
     */
    public static final String appReleaseDate = "19 Feb 2015";
    /**
     * Develeoper Name and Surname in String.
     */
    public static final String appDeveloper = "Jane Doe";
    /**
     * Developer Email in String.
     */
    public static final String appEmail = "developer@mail.example";
    /**
     * Application Logo.
     */
    public static final String appLogo = "/mainPackage/images/CARRE-Logo.png";

    /**
     * Returns an image.
     *
     * @return Image
     */
    public static Image putIconImage() {
        // The logo path starts with "/", so it is resolved from the classpath root rather than
        // from TrayIconCarre's package. Callers must handle a null result when the resource is
        // absent.
        URL imageURL;
        imageURL = TrayIconCarre.class.getResource(appLogo);
        if (imageURL == null) {
            System.err.println("Resource not found: " + appLogo);
            return null;
        } else {
            // The image is returned at its loaded size.
            return new ImageIcon(imageURL).getImage();
        }
    }

    //////////////////////// folders ////////////////////////////////////////////////////
    /**
     * File Separator in String.
     */
    public static final String fSep = System.getProperty("file.separator");
    /**
     * Pplication Folder in String.
     */
    public static final String appFolder = appName.replaceAll(" ", "");
    /**
     * Home Diractory for Application in String.
     */
    public static final String homeDir = System.getProperty("user.home") + fSep + appFolder + fSep;
    /**
     * Database Folder for Application in String.
     */
    public static final String dbFolder = homeDir + "database" + fSep;
    /**
     * The name of database file.
     */
    public static final String dbName = "carre_lifestyle_data.db";
    /**
     * The URL to dataabse file.
     */
    public static final String dbURL = dbFolder + dbName;
    /**
     * Logs Diractory for Application in String.
     */
    public static final String logsFolder = homeDir + "logs" + fSep;
    /**
     * Log File in String.
     */
    public static final String logs = logsFolder + "LogOf" + appFolder + ".log";
    /**
     * Files Folder contains csv, data
     * No fSep, it comes also by sources
     */
    public static final String filesFolder = "files";

    ///////////////////// categorizer section ///////////////////////////////////////////
    /**
     * Categories' data with names.
     */
    public static String categoriesCSV = filesFolder + fSep + "www.similarweb.com_Categories_v4.csv";
    /**
     * Indexes for Information Retrieval of documents based on Categories.
     */
    public static String indexForCategorizer = filesFolder + fSep + "similarweb_v4" + fSep;
    /**
     * Port of Dashboard APIs.
     */
    public static int webServerListenerPort = 8000;
    /**
     * Host of Dashboard APIs in String.
     */
    public static final String webServerListenerHost = "127.0.0.1";
    /**
     * API path for populate Dashboard.
     */
    public static final String webServerPathAPI = "/api";

    /**
     * Number of Threads working simultaneously.
     */
    public static final int threadsOnScheduler = 3;
    /**
     * Number of seconds that the app checks to send/categorize unsent activities.
     */
    public static long checkingPeriodOfCategorizer = 60; // period in seconds: 60 -> 1min, 300 ->5min, 900 -> 15min
    /**
     * Number of seconds that the app checks to push categories to central repository.
     */
    public static long checkingPeriodOfRDFSender = 60; // period in seconds: 60 -> 1min, 300 ->5min, 900 -> 15min
    /**
     * Information Retrieval Documents' Cut off for Categorizer.
     */
    public static final int retrievalCutOff = 100000;
    /**
     * Define how many categories keep per url.
     */
    public static final int topNCategories = 3;

    /**
     * These are the kNN scoring variants for the categorizer.
     */
    public static enum Method {

        AVGLMScore, ExponentLMScore
    };

    /**
     * This is final and never read from or written to config.xml, so changing the scoring method
     * needs a rebuild.
     */
    public static final Method kNNscoring = Method.ExponentLMScore;

    /**
     * URL to sign up a device.
     */
    public static String urlSignUp = "https://central.example/devices/accounts/register";
    /**
     * URL to push RDFs to central repository.
     */
    public static String urlPrivateRDF = "http://central.example:8890/sparql-auth";
    /**
     * Username for authorization.
     */
    public static String userCARRE = "wHyJRKA4V7JCQdsGItDlyA==";
    /**
     * Password for authorization.
     */
    public static String passCARRE = "wHyJRKA4V7JCQdsGItDlyA==";

    /**
     * IRI to put user id into it.
     */
    public static String urlPrivateIRI = "https://central.example/users/";

    /**
     * Device unique Identifier in String.
     */
    public static String appUUID = "";
    /**
     * Starting app with system.
     */
    public static boolean stWithWindows = true;
    /**
     * Seed text of the application.
     */
    public static final String seed = "Καλώς Ήρθατε στο CARRE";

    /**
     * This resolves to <user.home>/CARRELifestyleAggregator/config.xml, because appFolder removes
     * the spaces from appName ("CARRE Lifestyle Aggregator" becomes "CARRELifestyleAggregator").
     */
    public static final String configFile = homeDir + "config.xml";
    /**
     * This is shared by load and save. Keys read from the file that are not among the fields below
     * stay in it and are written back unchanged by saveProperties.
     */
    public static Properties configProps = new Properties();

    /**
     * Loading xml configuration file for all parameters to properties.
     * Parceling xml to Properties
     */
    public static void loadProperties() {
        // If config.xml does not exist, no exception is raised and every field keeps its current
        // static value as the default. The file is only read before any getProperty call, so the
        // defaults apply only to keys absent from it.
        InputStream inputStream = null;
        try {
            if (Files.existsFile(configFile)) {
                inputStream = new FileInputStream(configFile);
                configProps.loadFromXML(inputStream);
            }
            // The default is a fresh random UUID on every call, so the device identifier stays the
            // same across runs only after saveProperties has written it.
            appUUID = configProps.getProperty("appUUID", UUID.randomUUID().toString());
            categoriesCSV = configProps.getProperty("categoriesCSV", categoriesCSV);
            indexForCategorizer = configProps.getProperty("indexForCategorizer", indexForCategorizer);
            // A non-numeric value throws NumberFormatException, which neither catch handles.
            // Fields assigned above keep their new values and the ones below keep their defaults.
            webServerListenerPort = Integer.valueOf(configProps.getProperty("webServerListenerPort", "" + webServerListenerPort));
            checkingPeriodOfCategorizer = Long.valueOf(configProps.getProperty("checkingPeriodOfCategorizer", "" + checkingPeriodOfCategorizer));
            checkingPeriodOfRDFSender = Long.valueOf(configProps.getProperty("checkingPeriodOfRDFSender", "" + checkingPeriodOfRDFSender));
            
            urlSignUp = configProps.getProperty("urlSignUp", urlSignUp);
            urlPrivateRDF = configProps.getProperty("urlPrivateRDF", urlPrivateRDF);
            urlPrivateIRI = configProps.getProperty("urlPrivateIRI", urlPrivateIRI);
            
            userCARRE = configProps.getProperty("userCARRE", userCARRE);
            passCARRE = configProps.getProperty("passCARRE", passCARRE);
            
            // Boolean.valueOf gives false for anything other than "true" (case-insensitive), so a
            // misspelled value turns this off.
            stWithWindows = Boolean.valueOf(configProps.getProperty("stWithWindows", "" + stWithWindows));
            
            if (inputStream != null) {
                inputStream.close();
            }
            Logger.getLogger(Finals.class.getName()).log(Level.INFO, "Properties are loaded.");
        } catch (java.io.FileNotFoundException ex) {
            // The existence check above does not prevent this. FileInputStream also throws it when
            // the file exists but cannot be opened for reading.
            Logger.getLogger(Finals.class.getName()).log(Level.SEVERE, null, ex);
        } catch (java.io.IOException ex) {
            Logger.getLogger(Finals.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (java.io.IOException ex) {
                Logger.getLogger(Finals.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Parceling Property for all parameters to xml configuration file.
     */
    public static void saveProperties() {
        // This overwrites config.xml with the current static values. It never creates homeDir, so
        // if that folder is missing the open fails and the error is only logged. Every field
        // copied below must be non-null, because Properties rejects null values with
        // NullPointerException.
        OutputStream outputStream = null;
        try {
            // set the properties value
            configProps.setProperty("appUUID", appUUID);
            configProps.setProperty("categoriesCSV", categoriesCSV);
            configProps.setProperty("indexForCategorizer", indexForCategorizer);
            configProps.setProperty("webServerListenerPort", webServerListenerPort + "");
            configProps.setProperty("checkingPeriodOfCategorizer", checkingPeriodOfCategorizer + "");
            configProps.setProperty("checkingPeriodOfRDFSender", checkingPeriodOfRDFSender + "");
            
            configProps.setProperty("urlSignUp", urlSignUp);
            configProps.setProperty("urlPrivateRDF", urlPrivateRDF);
            configProps.setProperty("urlPrivateIRI", urlPrivateIRI);
            
            configProps.setProperty("userCARRE", userCARRE);
            configProps.setProperty("passCARRE", passCARRE);
            
            configProps.setProperty("stWithWindows", stWithWindows + "");
            // save properties to the configuration file
            outputStream = new FileOutputStream(configFile);

            // The file is written as UTF-8 XML in the layout loadFromXML reads back, with the
            // given text in its comment element.
            configProps.storeToXML(outputStream, "CARRE Lifestyle Aggregator Setttings", "UTF-8");
            outputStream.close();
            Logger.getLogger(Finals.class.getName()).log(Level.INFO, "Properties are stored.");
        } catch (java.io.FileNotFoundException ex) {
            Logger.getLogger(Finals.class.getName()).log(Level.SEVERE, null, ex);
        } catch (java.io.IOException ex) {
            Logger.getLogger(Finals.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (java.io.IOException ex) {
                Logger.getLogger(Finals.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    ///////////////////// others ////////////////////////////////////////
    /**
     * For graph, please define the correct path to the CSS file.
     */
    public static final String cssGraph = filesFolder + fSep + "graph.css";
}
