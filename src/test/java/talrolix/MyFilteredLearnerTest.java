/*
 * Trains an SMO support vector model on nine short labelled texts in three categories, saves it to
 * a file, reloads it in a separate classifier and checks that two unseen phrases get the expected
 * category labels. Documents go from an in-memory list to a saved file, then into the learner's
 * dataset, then into a model file, and finally into the classifier's instances. Each step reads
 * what the one before it wrote, so the steps must run in this order.
 */
package talrolix;

import static org.junit.Assert.assertEquals;

import finals.Finals;

import lemur.dataStructures.CategoryScoreRank;
import lemur.dataStructures.DocumentOfIndex;
import lemur.dataStructures.ListOfDocumentsInIndex;

import org.junit.Test;

import sqlite.dataSources.Category;

import weka.classifiers.functions.SMO;

public class MyFilteredLearnerTest {

    /**
     * Gives each text its own document with the same category, numbering ids from the list's
     * current size so ids keep rising across calls; for example, the third Nutrition text gets id
     * 9 and name d8.
     */
    static void add(ListOfDocumentsInIndex lod, Category cat, String... texts) {
        for (String text : texts) {
            DocumentOfIndex doi = new DocumentOfIndex(lod.docs.size() + 1, "d" + lod.docs.size(), text);
            doi.addCategory(new CategoryScoreRank(cat, -3.0, 1, texts.length));
            lod.docs.put(doi.indexID, doi);
        }
    }

    @Test
    public void savedDocumentsTrainAModelThatClassifiesText() throws Exception {
        ListOfDocumentsInIndex lod = new ListOfDocumentsInIndex();
        add(lod, new Category(6, "Football", null, 5, null), "football match goals", "football league match", "soccer football goals");
        add(lod, new Category(9, "Programming", null, 8, null), "java code compiler", "python code software", "software code java");
        add(lod, new Category(3, "Nutrition", null, 1, null), "diet food vitamins", "healthy food diet", "food diet protein");
        // The learner below reads documents from a file rather than from lod, so saving first is
        // what gives it these nine texts.
        lod.saveObject();

        MyFilteredLearner learner = new MyFilteredLearner();
        learner.loadDataset(Finals.categoriesCSV, "ListOfDocumentsInIndex.data");
        // Nine instances is three categories times three texts each.
        assertEquals(9, learner.trainData.numInstances());
        learner.learn(new SMO());
        learner.saveModel("model.dat");

        MyFilteredClassifier classifier = new MyFilteredClassifier();
        classifier.loadModel("model.dat");
        classifier.makeInstance(Finals.categoriesCSV, new String[]{"java code", "diet food"});
        // classifyInstance returns the index of the predicted class, and classAttribute().value
        // turns that index into its label; the expected labels join a parent and a category name
        // with a backslash.
        assertEquals("Computers & Technology\\Programming", classifier.instances.classAttribute().value((int) classifier.classifier.classifyInstance(classifier.instances.instance(0))));
        assertEquals("Health\\Nutrition", classifier.instances.classAttribute().value((int) classifier.classifier.classifyInstance(classifier.instances.instance(1))));
    }
}
