package talrolix;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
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

import sqlite.CategoryDataSource;
import sqlite.dataSources.Category;

import weka.classifiers.meta.FilteredClassifier;
import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

/**
 *
 * Class for classifying instances of text
 */
public class MyFilteredClassifier {

    /**
     * The reference dataset, through which each text should be classified
     */
    public Instances instances;
    /**
     * The model built with previous data
     */
    public FilteredClassifier classifier;

    /**
     * Reads a FilteredClassifier serialized by MyFilteredLearner.saveModel. Any failure, including
     * a file holding another type, is only printed and leaves classifier as it was, so a later
     * classify reports a problem instead of predicting.
     */
    public void loadModel(String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName))) {
            classifier = (FilteredClassifier) in.readObject();
            System.out.println("===== Loaded model: " + fileName + " =====");

        } catch (Exception e) {
            System.out.println("Problem found when reading: " + fileName);
        }
    }

    /**
     * Creates a reference instance by using the dataset of all of the Categories
     *
     *
     * @param csv The name of the CSV file containing the categories.
     * @param data An array containing the texts that will be classified
     * @see #loadCategoriesFromCSV
     */
    public void makeInstance(String csv, String[] data) {
        //These are the attributes
        Attribute attText = new Attribute("text", (FastVector) null);

        //We load the categories
        Hashtable<Integer, Category> categ = loadCategoriesFromCSV(csv);
        //The values must be of the form "parent\\child"
        ArrayList<Category> cat = new ArrayList<Category>(categ.values());
        // Only categories with a parent become class labels; top-level ones are left out. Label
        // order follows the table's iteration order and must match the order used in training,
        // because the predicted index is mapped back through this list; MyFilteredLearner builds
        // it the same way from the same CSV.
        int count = 0;
        for (Category c : cat) {
            if (c.parent_id != null) {
                count++;
            }
        }
        FastVector fvClassVal = new FastVector(count);
        for (Category c : cat) {
            if (c.parent_id != null) {
                // The parent id must be a key in the table, otherwise get returns null and this
                // throws. Only the direct parent is used, so child "B" under "A" gives "A\B"
                // whatever A's own parent is.
                fvClassVal.addElement(categ.get(c.parent_id).name + "\\" + c.name);
            }
        }
        //Possible values for the category.
        Attribute attCategory = new Attribute("Category", fvClassVal);

        //Put all the attributes in the same vector.
        FastVector fvWekaAttributes;
        fvWekaAttributes = new FastVector(2);
        fvWekaAttributes.addElement(attCategory);
        fvWekaAttributes.addElement(attText);

        // Attribute order must match the training header, class at 0 and text at 1, because the
        // loaded filter converts the last attribute.
        instances = new Instances("Test", fvWekaAttributes, data.length);
        //The class is stored in the first position.
        instances.setClassIndex(0);

        for (String s : data) {
            // Only the text is set; the class value stays missing, and that is what gets
            // predicted.
            Instance instance = new DenseInstance(2);
            instance.setValue(attText, s);
            instances.add(instance);
        }
        System.out.println("===== Instance created with reference dataset =====");
        System.out.println(instances);
    }

    /**
     * Loads the categories from a CSV file
     *
     *
     * @param file The CVS file. <br>The file must have 5 columns:<br> 1.Integer
     * indicating ID.<br> 2.String indicating name.<br> 3.String indicating
     * description.<br> 4.Integer indicating parent category.<br> 5.Integer
     * indicating if it is for uploading a data set(1 is true, 0 false).<br>
     *
     * @return a hashtable with every category in the BD, where the Id is the
     * key, with a Category object as value.
     */
    public Hashtable<Integer, Category> loadCategoriesFromCSV(String file) {
        Hashtable<Integer, Category> categ = new Hashtable<Integer, Category>();

        // Fields are split on ';' and may be quoted with '"'. Id and name must be present; a
        // violation throws an unchecked exception that neither catch handles. If the file is
        // missing or unreadable the error is logged and an empty or partial table is returned.
        CsvPreference STANDARD_PREFERENCE = new CsvPreference.Builder('"', ';', "\r\n").build();
        try (ICsvListReader inFile = new CsvListReader(new FileReader(file), STANDARD_PREFERENCE)) {

            CellProcessor[] processors = new CellProcessor[]{
                new NotNull(new ParseInt()), //id
                new NotNull(), //name
                new Optional(), //description
                new Optional(new ParseInt()), //parentCategory
                new Optional(new ParseInt()),//forData
            };

            // the header row is skipped
            inFile.getHeader(true);
            List<Object> customerList;
            // Each row must have exactly five columns, one per processor. A repeated id replaces
            // the earlier row.
            while ((customerList = inFile.read(processors)) != null) {
                Integer _id = (Integer) customerList.get(0);
                String name = (String) customerList.get(1);
                String desc = (String) customerList.get(2);
                Integer parent_id = (Integer) customerList.get(3);
                Integer forUploading = (Integer) customerList.get(4);
                categ.put(_id, new Category(_id, name, desc, parent_id, forUploading));
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(CategoryDataSource.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CategoryDataSource.class.getName()).log(Level.SEVERE, null, ex);
        }
        return categ;
    }

    /**
     * Execution of the classification of the instance at the given position.
     * The result will be printed on the screen
     *
     * @param position The position of the instance that will be classified.
     */
    public void classify(int position) {
        try {
            // position must be in 0 to data.length - 1. Any failure, including no model loaded, is
            // only printed. pred is the index of a class value, and stringValue(1) is the text.
            double pred = classifier.classifyInstance(instances.instance(position));
            System.out.println("===== Classified instance =====");
            System.out.println("- '" + instances.instance(position).stringValue(1) + "' Class predicted: " + instances.classAttribute().value((int) pred));
        } catch (Exception e) {
            System.out.println("Problem found when classifying the text");
        }
    }

    /**
     * This will execute an example of the classification.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        String csv = "files/KDD_Categories_v2.csv";
        String fileModel = "Classifier_SMO_new_NGRAM.dat";

        MyFilteredClassifier classifier = new MyFilteredClassifier();
        classifier.loadModel(fileModel);
        classifier.makeInstance(csv, new String[]{"hello world", "how to make a bomb", "acute hepatitis"});
        classifier.classify(0);
        classifier.classify(2);
        classifier.classify(1);
    }
}
