/*
 * Tests LoadLabeler: loading tab-separated query files written to temporary files, counting and
 * validating their categories against the CSV category list, matching two labellings, and
 * classifying queries over the categoriser's index.
 */
package BrideDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import finals.Finals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

import sqlite.dataSources.Category;

public class LoadLabelerTest {

    /**
     * Loaded once when the class is initialised and shared by both tests.
     */
    static Hashtable<Integer, Category> categs = Testing.loadCategoriesFromCSV(Finals.categoriesCSV);

    static LoadLabeler load(String lines) throws Exception {
        // Created in the working folder and removed when the JVM exits.
        File f = File.createTempFile("labeler", ".txt", new File("."));
        f.deleteOnExit();
        Files.write(f.toPath(), lines.getBytes(StandardCharsets.UTF_8));
        LoadLabeler l = new LoadLabeler();
        l.load(f.getPath());
        return l;
    }

    @Test
    public void labelersAreCountedAndMatched() throws Exception {
        // Loading stops at the repeated query.
        LoadLabeler first = load("flu\tHealth\\Nutrition\tHealth\\Fitness\njava\tComputers & Technology\\Programming\nflu\tSports\\Tennis\ntennis\tSports\\Tennis\n");
        LoadLabeler second = load("flu\tHealth\\Fitness\njava\tComputers & Technology\\Hardware\n");

        assertEquals(2, first.categoriesPerQuery.size());
        // The kept queries are flu, with two categories, and java, with one, which gives 2 queries
        // and 3 categories.
        assertEquals(3, first.sumOfQueriesPerCategory());
        assertTrue(first.validate(categs));
        // Only flu's Health\Fitness appears in both labellings, and java's categories differ, so
        // there is one match.
        assertEquals(1, first.sumOfQueriesPerCorrectlyTaggedCategory(second));

        // A line naming only Health fails validation against the category list.
        assertFalse(load("flu\tHealth\n").validate(categs));
    }

    @Test
    public void queriesAreClassifiedOverTheIndex() {
        LoadLabeler classified = new LoadLabeler();
        classified.classifyQuerySet(Finals.indexForCategorizer, 2, new ArrayList<>(Arrays.asList("Flu symptoms!", "tennis court", "zzqx")), categs);

        assertEquals(Arrays.asList("Health\\Diseases & Conditions"), classified.categoriesPerQuery.get("Flu symptoms!"));
        assertEquals(Arrays.asList("Sports\\Tennis"), classified.categoriesPerQuery.get("tennis court"));
        // A query that matches nothing still gets an entry, holding an empty list.
        assertTrue(classified.categoriesPerQuery.get("zzqx").isEmpty());
        assertTrue(classified.validate(categs));
    }
}
