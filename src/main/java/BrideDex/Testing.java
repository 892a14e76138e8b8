/*
 * Scores automatic category labelling against three hand labellers. It loads the category table
 * from CSV and loads, validates and reports on each labeller's file. It then classifies the first
 * labeller's queries with the Indri index and computes precision, recall and F1 of that result
 * against each labeller, plus their means. The classifier's query–label pairs form the precision
 * denominator, and each labeller's pairs form the recall denominator.
 */
package BrideDex;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ParseInt;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvListReader;
import org.supercsv.io.ICsvListReader;
import org.supercsv.prefs.CsvPreference;

import sqlite.dataSources.Category;

public class Testing {

    /**
     * Number of labels kept per query by the classifier.
     */
    static int topNCateg = 5;
    static String index = "files/bridedex_v2/";
    static String csv = "files/KDD_Categories_v2.csv";

    public static void main(String[] args) {

        //Load the CSV file
        Hashtable<Integer, Category> categs = loadCategoriesFromCSV(csv);

        //Load labels to object
        LoadLabeler[] labeler = new LoadLabeler[3];
        for(int i=0; i<labeler.length; i++){
            labeler[i] = new LoadLabeler();
            labeler[i].load("files/bridedex/labeler" + (i + 1) + ".txt");
            System.out.println("Labeler" + (i + 1) + " is correct: " + labeler[i].validate(categs)+"\n- Queries: " + labeler[i].categoriesPerQuery.size()+"\n- Sum of Queries per Category: " + labeler[i].sumOfQueriesPerCategory());
        }

        //Classify
        LoadLabeler classified = new LoadLabeler();
        // Only the first labeller's queries are classified, and the other labellers are compared
        // against those results.
        classified.classifyQuerySet(index, topNCateg, labeler[0].getQueries(), categs);
        System.out.println("Classified is correct: " + classified.validate(categs)+"\n- Queries: " + classified.categoriesPerQuery.size()+"\n- Sum of Queries per Category: " + classified.sumOfQueriesPerCategory());

        //Evaluate classifications
        double totalPrecision = 0, totalRecall = 0, totalF1 = 0;
        for(int i=0; i<labeler.length; i++){
            // classified must contain every query of labeler[i], or the comparison throws a
            // NullPointerException.
            int matched = labeler[i].sumOfQueriesPerCorrectlyTaggedCategory(classified);
            int classifiedSum = classified.sumOfQueriesPerCategory();
            int labelerSum = labeler[i].sumOfQueriesPerCategory();

            // With matched 30, classifiedSum 50 and labelerSum 60, precision is 0.6, recall 0.5
            // and F1 is 2·0.3/1.1 ≈ 0.545. A zero sum gives NaN or Infinity through double
            // division, and so does F1 when both are zero.
            double precision = ((double)matched)/classifiedSum;
            // Dividing each score by the labeller count before adding makes each total an
            // unweighted mean.
            totalPrecision+= precision/labeler.length;
            double recall = ((double)matched)/labelerSum;
            totalRecall+=recall/labeler.length;
            double f1 = 2.0 *(precision * recall)/(precision +recall);
            totalF1+=f1/labeler.length;

            System.out.println("-- Labeler" + (i + 1) + ": ");
            System.out.println("- Precision: "+precision);
            System.out.println("- Recall: "+recall);
            System.out.println("- F1: "+f1);
        }
        System.out.println("--------------------------------------");
        System.out.println("Total Precision: "+totalPrecision);
        System.out.println("Total Recall: "+totalRecall);
        System.out.println("Total F1: "+totalF1);

    }

    /**
     * Rows are semicolon-separated with a header: id, name, description, parent id, upload flag.
     * Id and name must be present, and empty optional cells become null. A repeated id replaces
     * the earlier row. A missing or unreadable file is logged and the rows read so far are
     * returned.
     */
    public static Hashtable<Integer, Category> loadCategoriesFromCSV(String file){
        Hashtable<Integer, Category> categ = new Hashtable<>();
        CsvPreference STANDARD_PREFERENCE = new CsvPreference.Builder('"', ';', "\r\n").build();
        // try-with-resources closes the reader on every path.
        try (ICsvListReader inFile = new CsvListReader(new FileReader(file), STANDARD_PREFERENCE)) {
            final CellProcessor[] processors = new CellProcessor[]{
                    new NotNull(new ParseInt()),
                    new NotNull(),
                    new Optional(),
                    new Optional(new ParseInt()),
                    new Optional(new ParseInt())};
            // skip the header row
            inFile.getHeader(true);
            List<Object> customerList;
            while ((customerList = inFile.read(processors)) != null) {
                Integer _id = (Integer) customerList.get(0);
                String name = (String) customerList.get(1);
                String desc = (String) customerList.get(2);
                Integer parent_id = (Integer) customerList.get(3);
                Integer forUploading = (Integer) customerList.get(4);
                categ.put(_id, new Category(_id, name, desc, parent_id, forUploading));
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Testing.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Testing.class.getName()).log(Level.SEVERE, null, ex);
        }
        return categ;
    }

}
