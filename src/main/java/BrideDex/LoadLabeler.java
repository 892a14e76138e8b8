/*
 * Builds two inverse indexes between queries and category labels, either from a tab-separated
 * label file or by running each query against an Indri index and keeping the categories that weigh
 * most across the retrieved documents. categoriesPerQuery maps a query to its labels in order, and
 * queriesPerCategory maps a label to the queries carrying it. The shown code fills
 * queriesPerCategory only through addToUniqueCategories, so it stays in step with every label that
 * load or classifyQuerySet stores. Labels have the form "parentName\name", built from a Category
 * table keyed by id, and validate checks them against that table. The sum methods count
 * query–label pairs, and one of them compares this instance with another per query.
 */
package BrideDex;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import lemur.dataStructures.CategoryScoreRank;

import lemurproject.indri.QueryEnvironment;
import lemurproject.indri.ScoredExtentResult;

import sqlite.dataSources.Category;

/**
 * This class takes any of the 3 labelers and loading them to the memory for further processing.
 */
public class LoadLabeler {

    /**
     * Query text to its labels, in file order or in ranked order; load never stores a query twice,
     * while classifyQuerySet replaces an existing entry.
     */
    public Hashtable<String, ArrayList<String>> categoriesPerQuery;
    /**
     * Label to the queries that carry it; a label that appears twice on one line lists that query
     * twice.
     */
    public Hashtable<String, ArrayList<String>> queriesPerCategory;

    public LoadLabeler() {
        categoriesPerQuery = new Hashtable<>();
        queriesPerCategory = new Hashtable<>();
    }

    /**
     * Each line holds a query in its first tab-separated field and one label in each later field.
     * Calling load again on the same instance adds to the existing maps. I/O errors are logged and
     * keep whatever was read before them.
     */
    public void load(String filepath){
        BufferedReader br = null;
        try {

            String inputLine;
            br = new BufferedReader(new InputStreamReader(new FileInputStream(filepath), "UTF-8"));

            // stops reading at the first duplicate or empty line
            while ((inputLine = br.readLine()) != null) {
                String[] val = inputLine.split("\t");
                if (val.length > 0) {
                    if (!categoriesPerQuery.containsKey(val[0])) {
                        ArrayList<String> categories = new ArrayList<>();
                        for (int i = 1; i < val.length; i++) {
                            categories.add(val[i]);
                            // The inverse map is updated label by label, before the query's own
                            // list is stored.
                            addToUniqueCategories(val[0], val[i]);
                        }
                        categoriesPerQuery.put(val[0], categories);
                    } else {
                        // A query already seen is logged and ends the read at that line; earlier
                        // lines stay stored and its labels are not merged.
                        Logger.getLogger(LoadLabeler.class.getName()).log(Level.SEVERE, "Error on: " + inputLine);
                        break;
                    }
                } else {
                    Logger.getLogger(LoadLabeler.class.getName()).log(Level.SEVERE, "Error on: " + inputLine);
                    break;
                }
            }

        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(LoadLabeler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(LoadLabeler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(LoadLabeler.class.getName()).log(Level.SEVERE, null, ex);
        } finally {

            // Closing in finally releases the file whether the loop ends normally, breaks early or
            // throws.
            try {
                if (br != null) {
                    br.close();
                }

            } catch (IOException ex) {
                Logger.getLogger(LoadLabeler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Results replace any labels the query already had in categoriesPerQuery, but
     * queriesPerCategory only grows, so an earlier list's labels stay listed there. Any exception
     * ends the loop for all remaining queries, and the index is closed in every case.
     */
    public void classifyQuerySet(String indexPath, int topNCateg, ArrayList<String> queries, Hashtable<Integer, Category> categs){
        QueryEnvironment qenv = new QueryEnvironment();
        try {
            qenv.addIndex(indexPath);
            for(String q: queries){
                System.out.println("- Classifing: \""+q+"\"");
                // Everything but ASCII letters, digits and whitespace becomes a space, then the
                // text is trimmed and lowercased: "Wedding-Dress?" becomes "wedding dress". Asking
                // for documentCount results lets every matching document contribute.
                ScoredExtentResult[] scResult = qenv.runQuery(q.replaceAll("[^a-z\\sA-Z0-9]", " ").trim().toLowerCase(), (int) qenv.documentCount());
                // doccateg[r] holds the metadata of scResult[r], so the two arrays are read by the
                // same index.
                String[] doccateg = qenv.documentMetadata(scResult, "docat");
                ArrayList<String> results = applyClassificationWithExponentOfScores(scResult, doccateg, topNCateg, categs);
                categoriesPerQuery.put(q, results);
                for(String cat : results){
                    addToUniqueCategories(q, cat);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(LoadLabeler.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            qenv.close();
        }
    }

    /**
     * Each category id gets 2^score added for every retrieved document listing it. For example,
     * two documents scoring -1 and -2 that both list id 7 give 7 a weight of 0.5 + 0.25 = 0.75.
     * The ids are sorted by weight and the topN heaviest are turned into labels.
     */
    private ArrayList<String> applyClassificationWithExponentOfScores(ScoredExtentResult[] scResult, String[] doccateg,
                                                                      int topN, Hashtable<Integer, Category> categs) {

        ArrayList<String> cat = new ArrayList<>();
        Hashtable<Integer, Double> countLeafs = new Hashtable<>();
        for(int r=0; r<scResult.length; r++){
            // The docat value must parse as a JSON array of category objects; any other shape
            // throws a ClassCastException, which ends classifyQuerySet's loop.
            JsonArray ja = (JsonArray) new JsonParser().parse(doccateg[r]);
            for( int j = 0; j < ja.size(); j++ ) {
                CategoryScoreRank csr = new CategoryScoreRank(ja.get(j).getAsJsonObject());
                if (!countLeafs.containsKey(csr._id) ) {
                    countLeafs.put(csr._id, Math.pow(2, scResult[r].score) );
                }
                else{
                    countLeafs.replace(csr._id, countLeafs.get(csr._id)+ Math.pow(2, scResult[r].score));
                }
            }
        }

        Comparator<Map.Entry<Integer, Double>> comp = new Comparator<Map.Entry<Integer, Double>>() {
            @Override
            public int compare(Map.Entry<Integer, Double> o1, Map.Entry<Integer, Double> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        };
        ArrayList<Map.Entry<Integer, Double>> leafs = new ArrayList<>(countLeafs.entrySet());
        // The sort is ascending, so the loop below reads from the end to take the heaviest first.
        Collections.sort(leafs, comp);
        for(int i=0; i<leafs.size() && i<topN; i++){
            // If the heaviest id is 12 and its parent_id is 3, the label is categs.get(3).name, a
            // single backslash, then categs.get(12).name. The id and its parent must both be in
            // categs, or a NullPointerException ends classifyQuerySet's loop.
            cat.add(categs.get(categs.get(leafs.get(leafs.size()-(i+1)).getKey()).parent_id).name+"\\"+categs.get(leafs.get(leafs.size()-(i+1)).getKey()).name);
        }

        return cat;
    }

    /**
     * Appends without checking for duplicates, so sizes in queriesPerCategory count occurrences.
     */
    private void addToUniqueCategories(String query, String cat) {
        if(queriesPerCategory.containsKey(cat)){
            queriesPerCategory.get(cat).add(query);
        }
        else{
            ArrayList<String> queries = new ArrayList<>();
            queries.add(query);
            queriesPerCategory.put(cat, queries);
        }
    }

    /**
     * Builds every "parent\name" label from categories that have a parent, so a root category
     * alone is never a valid label. It checks only the keys of queriesPerCategory and returns
     * false at the first unknown one, which depends on Hashtable order.
     */
    public boolean validate(Hashtable<Integer, Category> categs){
        Enumeration<Integer> keys = categs.keys();
        ArrayList<String> tmp = new ArrayList<>();
        while(keys.hasMoreElements()){
            int k = keys.nextElement();
            if(categs.get(k).parent_id != null) {
                tmp.add(categs.get(categs.get(k).parent_id).name + "\\" + categs.get(k).name);
            }
        }
        for(String c : queriesPerCategory.keySet()) {
            if (!tmp.contains(c)) {
                System.err.println("Error: \""+c+"\" doesn't exist!");
                return false;
            }
        }
        return true;
    }

    /**
     * The running number follows Hashtable enumeration order, not the order of the file.
     */
    public void printAll(){
        Enumeration<String> k = categoriesPerQuery.keys();
        int count=0;
        while (k.hasMoreElements()){ count++;
            String query = k.nextElement();
            System.out.println("- ("+count+") "+query);
            ArrayList<String> a = categoriesPerQuery.get(query);
            for(String cc : a){
                System.out.println(cc);
            }
        }
    }

    public void printUniqueCategories(){
        System.out.println("Unique Categories ("+queriesPerCategory.size()+"): ");
        for(String c : queriesPerCategory.keySet()){
            System.out.println(c);
        }
    }

    /**
     * Returns a new list of the keys in Hashtable order, so callers can change it without touching
     * the map.
     */
    public ArrayList<String> getQueries(){
        ArrayList<String> q = new ArrayList<>();
        Enumeration<String> k = categoriesPerQuery.keys();
        while (k.hasMoreElements()){
            q.add(k.nextElement());
        }
        return q;
    }

    /**
     * Counts query–label pairs: query A with 2 labels and query B with 3 give 5.
     */
    public int sumOfQueriesPerCategory(){
        int sum = 0;
        for(String cat : queriesPerCategory.keySet()){
            sum+=queriesPerCategory.get(cat).size();
        }
        return sum;
    }

    /**
     * For each of this instance's queries, keeps the labels also found in ll's list for the same
     * query, groups them by label and sums the group sizes, which equals the total number of
     * matches. If q has [x, y] here and [y, z] in ll, the result is 1. ll must hold every query of
     * this instance, or findMatches gets null and throws.
     */
    public int sumOfQueriesPerCorrectlyTaggedCategory(LoadLabeler ll){
        int sum = 0;
        Hashtable<String, ArrayList<String>> tmp = new Hashtable<>();
        Enumeration<String> k = categoriesPerQuery.keys();
        while (k.hasMoreElements()){
            String query = k.nextElement();
            ArrayList<String> a = findMatches(categoriesPerQuery.get(query), ll.categoriesPerQuery.get(query));
            for(String cat : a){
                if(tmp.containsKey(cat)){
                    tmp.get(cat).add(query);
                }
                else{
                    ArrayList<String> queries = new ArrayList<>();
                    queries.add(query);
                    tmp.put(cat, queries);
                }
            }
        }
        for(String cat : tmp.keySet()) {
            sum+=tmp.get(cat).size();
        }
        return sum;
    }

    /**
     * Keeps queryCats order, and a label repeated there counts again for each repeat.
     */
    private ArrayList<String> findMatches(ArrayList<String> queryCats, ArrayList<String> otherCats) {
        ArrayList<String> ret = new ArrayList<>();
        for(String c : queryCats){
            if(otherCats.contains(c)){
                ret.add(c);
            }
        }
        return ret;
    }
}
