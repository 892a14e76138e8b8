/*
 * Assigns categories to stored searches that have none yet, by pooling the categories of the
 * documents an Indri index returns for each search. Each search's cleaned query is run against the
 * index, and the categories in the "docat" metadata of the retrieved documents are weighted by
 * their retrieval scores. The constructor opens the index once. run() then walks every
 * uncategorized search, picks one of the two scoring methods from Finals.kNNscoring, saves the top
 * categories and records the outcome on the search. The three fields are shared by every pass, so
 * one instance can be scheduled repeatedly.
 */
package scheduler;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import finals.Finals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import lemur.dataStructures.CategoryScoreRank;

import lemurproject.indri.QueryEnvironment;
import lemurproject.indri.ScoredExtentResult;

import sqlite.CategorizationDataSource;
import sqlite.MySQLiteHelper;
import sqlite.SearchDataSource;
import sqlite.dataSources.Categorization;
import sqlite.dataSources.Search;

public class CategorizerExecutionRunnable implements Runnable {

    SearchDataSource sds;
    CategorizationDataSource cds;
    QueryEnvironment qenv;

    /**
     * If the index path cannot be added, the error is only logged and the object is still built.
     */
    public CategorizerExecutionRunnable(MySQLiteHelper db, String index) {
        sds = new SearchDataSource(db);
        cds = new CategorizationDataSource(db);
        qenv = new QueryEnvironment();
        try {
            qenv.addIndex(index);
        } catch (Exception ex) {
            Logger.getLogger(CategorizerExecutionRunnable.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void run() {
        try {

            // With an empty index the pass does nothing, so every search stays uncategorized for a
            // later run.
            if (qenv.documentCount() > 0) {
                ArrayList<Search> sea = sds.getUnCategorizedSearches();

                for (Search s : sea) {

                    ArrayList<Categorization> results = new ArrayList<>();

                    // A query the index rejects, such as one of punctuation only, or metadata that
                    // is not a JSON array leaves results empty, so this search is marked -1 below
                    // and the rest still run.
                    try {
                        // Every character other than an ASCII letter, digit or whitespace becomes a
                        // space, e.g. "c++ code?" is sent as "c   code". At most retrievalCutOff
                        // results are asked for.
                        ScoredExtentResult[] scResult = qenv.runQuery(s.query.replaceAll("[^a-z\\sA-Z0-9]", " ").trim().toLowerCase(), Finals.retrievalCutOff);
                        // There is one metadata string per result, in the same order as scResult,
                        // so doccateg[r] belongs to scResult[r].
                        String[] doccateg = qenv.documentMetadata(scResult, "docat");

                        // If kNNscoring names neither method, results stays empty and the search
                        // is marked -1.
                        if (Finals.kNNscoring == Finals.Method.AVGLMScore) {
                            results = applyClassificationWithSimpleAverageOfScores(s, scResult, doccateg);
                        } else if (Finals.kNNscoring == Finals.Method.ExponentLMScore) {
                            results = applyClassificationWithExponentOfScores(s, scResult, doccateg);
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(CategorizerExecutionRunnable.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    // categorized ends as 1 only when every insert succeeds. The first failed
                    // insert sets 0 and skips the remaining categories, while the categories
                    // already inserted stay stored.
                    if (results.size() > 0) {
                        for (Categorization c : results) {
                            if (cds.insertNewCategorization(c)) {
                                s.categorized = 1;
                            } else {
                                s.categorized = 0;
                                break;
                            }
                        }
                    } else {
                        s.categorized = -1;
                    }

                    sds.setSearchAsCategorized(s);
                }

            }

        } catch (Exception ex) {
            Logger.getLogger(CategorizerExecutionRunnable.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sums the raw retrieval scores per category id over all results, then turns each sum into a
     * percentage of sumScore. A document's score is added to sumScore once for each category it
     * lists. Example: doc A with score 3 and categories 5 and 7, plus doc B with score 1 and
     * category 5, gives {5: 4, 7: 3} and sumScore 7, so the values are 57.1 and 42.9.
     */
    public ArrayList<Categorization> applyClassificationWithSimpleAverageOfScores(Search s, ScoredExtentResult[] scResult, String[] doccateg) {
        ArrayList<Categorization> cat = new ArrayList<>();

        Hashtable<Integer, Double> countLeafs = new Hashtable<>();
        Double sumScore = 0.0;
        for (int r = 0; r < scResult.length; r++) {

            // doccateg[r] must be JSON array text. Anything else throws, and run() then marks the
            // search -1.
            JsonArray ja = (JsonArray) new JsonParser().parse(doccateg[r]);
            for (int j = 0; j < ja.size(); j++) {

                CategoryScoreRank csr = new CategoryScoreRank(ja.get(j).getAsJsonObject());

                if (!countLeafs.containsKey(csr._id)) {
                    countLeafs.put(csr._id, scResult[r].score);
                } else {
                    countLeafs.replace(csr._id, countLeafs.get(csr._id) + scResult[r].score);
                }
                sumScore = sumScore + scResult[r].score;
            }
        }

        // Orders the map entries by ascending summed score.
        Comparator comp = new Comparator<Map.Entry<Integer, Double>>() {

            @Override
            public int compare(Map.Entry<Integer, Double> o1, Map.Entry<Integer, Double> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        };

        ArrayList<Map.Entry<Integer, Double>> leafs = new ArrayList<>(countLeafs.entrySet());
        Collections.sort(leafs, comp);

        // At most topNCategories entries are taken, in list order, each tied to the search's _id.
        for (int i = 0; i < leafs.size() && i < Finals.topNCategories; i++) {
            cat.add(new Categorization(null, s._id, leafs.get(i).getKey(), 100.0 * leafs.get(i).getValue() / sumScore, null));
        }

        return cat;
    }

    /**
     * Weights each document by 2 raised to its score, so a score one higher counts double, and
     * sums these weights per category with no normalising. Example: doc A with score -1 and
     * category 5, plus doc B with score -3 and categories 5 and 9, gives {5: 0.625, 9: 0.125}. The
     * stored value is that raw sum.
     */
    public ArrayList<Categorization> applyClassificationWithExponentOfScores(Search s, ScoredExtentResult[] scResult, String[] doccateg) {
        ArrayList<Categorization> cat = new ArrayList<>();

        Hashtable<Integer, Double> countLeafs = new Hashtable<>();
        for (int r = 0; r < scResult.length; r++) {

            // Uses the same JSON array format as the averaging method. A parse failure aborts this
            // search.
            JsonArray ja = (JsonArray) new JsonParser().parse(doccateg[r]);
            for (int j = 0; j < ja.size(); j++) {

                CategoryScoreRank csr = new CategoryScoreRank(ja.get(j).getAsJsonObject());

                if (!countLeafs.containsKey(csr._id)) {
                    countLeafs.put(csr._id, Math.pow(2, scResult[r].score));
                } else {
                    countLeafs.replace(csr._id, countLeafs.get(csr._id) + Math.pow(2, scResult[r].score));
                }
            }
        }

        Comparator comp = new Comparator<Map.Entry<Integer, Double>>() {

            @Override
            public int compare(Map.Entry<Integer, Double> o1, Map.Entry<Integer, Double> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        };

        ArrayList<Map.Entry<Integer, Double>> leafs = new ArrayList<>(countLeafs.entrySet());
        Collections.sort(leafs, comp);

        // Highest scores are at the end of the ascending list
        for (int i = 0; i < leafs.size() && i < Finals.topNCategories; i++) {
            // leafs.size() - (i + 1) walks back from the last entry, so i = 0 takes the largest
            // sum.
            cat.add(new Categorization(null, s._id, leafs.get(leafs.size() - (i + 1)).getKey(), leafs.get(leafs.size() - (i + 1)).getValue(), null));
        }

        return cat;
    }
}
