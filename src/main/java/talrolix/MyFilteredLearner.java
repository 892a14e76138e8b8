package talrolix;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import lemur.dataStructures.DocumentOfIndex;
import lemur.dataStructures.ListOfDocumentsInIndex;

import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ParseInt;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvListReader;
import org.supercsv.io.ICsvListReader;
import org.supercsv.prefs.CsvPreference;

import sqlite.CategoryDataSource;
import sqlite.dataSources.Category;

import weka.classifiers.Classifier;
import weka.classifiers.Evaluation;
import weka.classifiers.functions.SMO;
import weka.classifiers.meta.FilteredClassifier;
import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SelectedTag;
import weka.core.converters.ArffLoader;
import weka.core.tokenizers.NGramTokenizer;
import weka.filters.unsupervised.attribute.StringToWordVector;

/**
 * Class for learning of text. This is an example of a classifier.
 */
public class MyFilteredLearner {

    /**
     * The dataset for learning.
     */
    public Instances trainData;
    /**
     * Filter for tokenizing and word weighting.
     */
    public StringToWordVector filter;
    /**
     * FilteredClassifier used for generating the model.
     */
    public FilteredClassifier classifier;

    /**
     * Loads the data from an ARFF file.
     * @param fileName Name of the ARFF file containing the data.
     */
    public void loadDataset(String fileName) {
        // The class index is not set here; evaluate and learn use index 0 and the filter reads the
        // last attribute, so the ARFF must have the class first and the text last.
        try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
            ArffLoader.ArffReader arff = new ArffLoader.ArffReader(reader);
            trainData = arff.getData();
            System.out.println("===== Loaded dataset: " + fileName + " =====");
        } catch (IOException e) {
            System.out.println("Problem found when reading: " + fileName);
        }
    }

    /**
     * Makes the instances that will be used for the learning.
     * @param csv Name of the CSV file containing the categories.
     * @param data Name of the file containing the raw data.
     * @see #loadCategoriesFromCSV
     */
    public void loadDataset(String csv, String data) {
        //These are the attributes
        Attribute attText = new Attribute("text", (FastVector) null);
        //We load the categories
        Hashtable<Integer, Category> categ = loadCategoriesFromCSV(csv);

        //We make the cateories names strings of the form "parent\\child"
        ArrayList<Category> cat = new ArrayList<Category>(categ.values());
        //Count the possible values of the category
        int count = 0;
        // Same labels, built the same way, as in MyFilteredClassifier.makeInstance; a saved model
        // only fits a header with this label order.
        for (Category c : cat) {
            if (c.parent_id != null) {
                count++;
            }
        }
        FastVector fvClassVal = new FastVector(count);
        for (Category c : cat) {
            if (c.parent_id != null) {
                // The parent id must be in the CSV, otherwise get returns null and this throws.
                fvClassVal.addElement(categ.get(c.parent_id).name + "\\" + c.name);
            }
        }
        //Possible values for the category.
        Attribute attCategory = new Attribute("Category", fvClassVal);

        //Put all the attributes in the same vector.
        FastVector fvWekaAttributes;
        fvWekaAttributes = new FastVector(2);
        fvWekaAttributes.addElement(attCategory);   //The class always in first position
        fvWekaAttributes.addElement(attText);

        //load the dataset
        ListOfDocumentsInIndex lod = new ListOfDocumentsInIndex();
        lod.loadSavedObject(data);

        //make the dataset
        trainData = new Instances("Rel", fvWekaAttributes, lod.docs.size());
        // The capacity is only a starting size; documents with several categories add more
        // instances than this.
        Enumeration<Integer> en = lod.docs.keys();
        int total = 0;
        while (en.hasMoreElements()) {
            int docid = en.nextElement();
            DocumentOfIndex doi = lod.docs.get(docid);
            //We must make new instances of the text
            for (int r = 0; r < doi.Categs.size(); r++) {
                // One instance per category of the document, all with the same text, so total
                // counts instances, not documents: two documents with 3 and 1 categories give 4.
                Instance i = new DenseInstance(2);
                // Every category of a document needs a parent id; Hashtable.get(null) throws
                // NullPointerException. The built label must be one of the values in fvClassVal.
                i.setValue((Attribute) fvWekaAttributes.elementAt(0), categ.get(doi.Categs.get(r).parent_id).name + "\\" + doi.Categs.get(r).name);
                i.setValue((Attribute) fvWekaAttributes.elementAt(1), doi.text);
                trainData.add(i);
                total++;
            }
        }
        System.out.println("--- Total Documents for training: " + total);
    }

    /**
     * Loads the categories from a CSV file
     *
     *
     * @param file  The CVS file. <br>The file must have 5 columns:<br>
     *              1.Integer indicating ID.<br>
     *              2.String indicating name.<br>
     *              3.String indicating description.<br>
     *              4.Integer indicating parent category.<br>
     *              5.Integer indicating if it is for uploading a data set(1 is true, 0 false).<br>
     *
     * @return a hashtable with every category in the BD, where the Id is the key, with a Category object as value.
     */
    public Hashtable<Integer, Category> loadCategoriesFromCSV(String file) {
        Hashtable<Integer, Category> categ = new Hashtable<Integer, Category>();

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
     * Evaluation of the learning, using cross validation with 4 folders.
     * Evaluation results are printed on the screen.
     */
    public void evaluate(Classifier cl) {
        // Any exception, including trainData being null when no dataset was loaded, is only
        // printed.
        try {
            //The class must always be in the first attribute
            trainData.setClassIndex(0);
            //Configure the filter
            filter = new StringToWordVector();
            // "last" is the text attribute; if text stops being the final attribute this must
            // change.
            filter.setAttributeIndices("last");
            // When a class is set, Weka tries to keep about this many words per class.
            filter.setWordsToKeep(5000);
            // Counts instead of 0/1, so the TF and IDF transforms have frequencies to work on.
            filter.setOutputWordCounts(true);
            filter.setTFTransform(true);
            filter.setIDFTransform(true);
            filter.setNormalizeDocLength(new SelectedTag(StringToWordVector.FILTER_NORMALIZE_ALL, StringToWordVector.TAGS_FILTER));
            filter.setLowerCaseTokens(true);
            // Tokens seen fewer than 2 times are dropped.
            filter.setMinTermFreq(2);
            // With its default sizes this emits word n-grams as well as single words.
            filter.setTokenizer(new NGramTokenizer());
            //Configure the classifier
            //The object to pass to the evaluate function
            classifier = new FilteredClassifier();
            //Configure the classifier with the filter
            classifier.setFilter(filter);
            // The filter runs inside the FilteredClassifier, so vocabulary and IDF are fit only on
            // the training part of each fold and test folds do not shape the features.
            classifier.setClassifier(cl);

            Evaluation eval = new Evaluation(trainData);
            // 4 folds with fixed seed 1, so the split repeats across runs. Each fold trains a
            // copy; classifier itself stays unbuilt, so learn must still run before saveModel.
            eval.crossValidateModel(classifier, trainData, 4, new Random(1));
            System.out.println(eval.toSummaryString());
            System.out.println(eval.toClassDetailsString());
            System.out.println("===== Evaluating on filtered (training) dataset done =====");
        } catch (Exception e) {
            System.out.println("Problem found when evaluating");
        }
    }

    /**
     * Execution of the learning process.
     */
    public void learn(Classifier cl) {
        // Filter settings must stay identical to evaluate, otherwise the reported figures do not
        // describe the saved model.
        try {
            //The class must always be in the first attribute
            trainData.setClassIndex(0);
            //Configure the filter
            filter = new StringToWordVector();
            filter.setAttributeIndices("last");
            filter.setWordsToKeep(5000);
            filter.setOutputWordCounts(true);
            filter.setTFTransform(true);
            filter.setIDFTransform(true);
            filter.setNormalizeDocLength(new SelectedTag(StringToWordVector.FILTER_NORMALIZE_ALL, StringToWordVector.TAGS_FILTER));
            filter.setLowerCaseTokens(true);
            filter.setMinTermFreq(2);
            filter.setTokenizer(new NGramTokenizer());
            //Configure the classifier
            //The object to pass to the evaluate function
            classifier = new FilteredClassifier();
            //Configure the classifier with the filter
            classifier.setFilter(filter);
            classifier.setClassifier(cl);

            // Fits the filter and the classifier on all of trainData.
            classifier.buildClassifier(trainData);
            System.out.println("===== Training on filtered (training) dataset done =====");
        } catch (Exception e) {
            System.out.println("Problem found when training");
        }
    }

    /**
     * Saves the model to a file.
     * @param fileName The name of the file to save the model.
     */
    public void saveModel(String fileName) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName))) {
            // The whole FilteredClassifier, fitted filter included, is written, so
            // MyFilteredClassifier can classify raw text. If learn threw, this writes an unbuilt
            // or null classifier.
            out.writeObject(classifier);
            // Closed before the message, so a failed final write is reported as a problem.
            out.close();
            System.out.println("===== Saved model: " + fileName + " =====");

        } catch (IOException e) {
            System.out.println("Problem found when writing: " + fileName);
        }
    }

    /**
     * 
     * Example of the execution of the learning process.
     * 
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        String csv = "files/KDD_Categories_v2.csv";
        String data = "files/ListOfDocumentsInIndex_bridedex_v2.data";
        String fileModel = "Classifier_SMO_new_NGRAM.dat";
    
        MyFilteredLearner learner = new MyFilteredLearner();
        learner.loadDataset(csv, data);
        // evaluate and learn each get their own SMO object.
        learner.evaluate(new SMO());
        learner.learn(new SMO());
        learner.saveModel(fileModel);
    }
}
