/*
 * Builds a document collection labelled with categories from an Indri index. Each category read
 * from a semicolon-separated CSV becomes a query, and the top results of every query are merged by
 * internal document id. Each document keeps one score and rank for every category that retrieved
 * it. The merged collection is then written twice, as a serialized object and as a trectext file.
 * Command-line options override the defaults for the index, the CSV, the result limit, the output
 * file and the query field.
 */
package lemur;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import lemur.dataStructures.CategoryScoreRank;
import lemur.dataStructures.DocumentOfIndex;
import lemur.dataStructures.ListOfDocumentsInIndex;

import lemurproject.indri.DocumentVector;
import lemurproject.indri.QueryEnvironment;
import lemurproject.indri.ScoredExtentResult;

import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ParseInt;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvListReader;
import org.supercsv.io.ICsvListReader;
import org.supercsv.prefs.CsvPreference;

import sqlite.CategoryDataSource;
import sqlite.dataSources.Category;

public class createIndexBasedOnCategories {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        Locale.setDefault(Locale.US);
        PrintStream out = new PrintStream(System.out, true, "UTF-8");

        String indexClueWeb = "files/www-1-5000-seed1/";
        String categoriesCSV = "files/www.similarweb.com_Categories.csv";
        String trecfile = ListOfDocumentsInIndex.class.getSimpleName() + ".trec";
        int threshold = 300;
        String field = "description";
        if (args.length == 0) {
            out.println("Usage: java [-Xmx1024m] [-Djava.library.path=.] -jar createIndexBasedOnCategories.jar --index=/path/to/index/ --categoriesCSV=/path/to/file [--threshold=300] [--trecfile=/path/to/trecfile] [--field=description]");
            out.println("Notes: --index:           location MUST include the trailing slash");
            out.println("       --categoriesCSV:   file with the categories in CSV Format, seperator: ';'");
            out.println("       --threshold:       number of retrieved results per category, default value " + threshold);
            out.println("       --trecfile:        path where it will be stored the results as trectext, default value '" + trecfile + "'");
            out.println("       --field:           the value [name or description] from the CSV file that will be used as query, default value '" + field + "'");
            System.exit(0);
        } else {
            // Each option keeps everything after its first "=", so "--threshold=50" gives 50. A
            // threshold that is not a number throws NumberFormatException. Any unknown option ends
            // the program with exit status 0 before any file is read.
            for (int i = 0; i < args.length; i++) {
                if (args[i].startsWith("--index=")) {
                    indexClueWeb = args[i].substring(args[i].indexOf("=") + 1);
                } else if (args[i].startsWith("--trecfile=")) {
                    trecfile = args[i].substring(args[i].indexOf("=") + 1);
                } else if (args[i].startsWith("--field=")) {
                    field = args[i].substring(args[i].indexOf("=") + 1);
                } else if (args[i].startsWith("--categoriesCSV=")) {
                    categoriesCSV = args[i].substring(args[i].indexOf("=") + 1);
                } else if (args[i].startsWith("--threshold=")) {
                    threshold = Integer.valueOf(args[i].substring(args[i].indexOf("=") + 1));
                } else {
                    out.println("Unrecognised parameter '" + args[i] + "'!");
                    System.exit(0);
                }
            }
        }

        Hashtable<Integer, Category> categ = loadCategoriesFromCSV(categoriesCSV);
        // Without categories nothing is queried, so the results of an earlier run are kept.
        if (categ.isEmpty()) {
            throw new IOException("No categories with a parent_id read from '" + categoriesCSV + "'");
        }

        ListOfDocumentsInIndex listofdoc = new ListOfDocumentsInIndex();

        // Execute queries and add only unique documents in a hash table
        QueryEnvironment qenv = new QueryEnvironment();
        qenv.addIndex(indexClueWeb);
        // Hashtable keys come in no defined order, so the ids are sorted to run categories from
        // the lowest id up, which fixes the order in which categories are added to each document.
        List<Integer> idCateg = Collections.list(categ.keys());
        Collections.sort(idCateg);
        for (int i = 0; i < idCateg.size(); i++) {
            Category cat = categ.get(idCateg.get(i));
            out.println("--- Running Category: " + cat);
            ScoredExtentResult[] scResult = null;

            if (field.equalsIgnoreCase("name")) {
                // Non-alphanumeric characters become spaces before trimming and lowercasing, so
                // "Arts & Entertainment" is sent as "arts   entertainment".
                out.println("-- Query: " + cat.name.replaceAll("[^a-z\\sA-Z0-9]", " ").trim().toLowerCase());
                scResult = qenv.runQuery(cat.name.replaceAll("[^a-z\\sA-Z0-9]", " ").trim().toLowerCase(), threshold);
            } else if (field.equalsIgnoreCase("description")) {
                out.println("-- Query: " + cat.description);
                // The description is passed to the query unchanged; a category without one finds
                // nothing.
                scResult = cat.description == null ? new ScoredExtentResult[0] : qenv.runQuery(cat.description, threshold);
            } else {
                out.println("Unrecognised field '" + field + "'!");
                // The field is checked inside the loop, so an unknown value is reported only after
                // the first "Running Category" line has been printed.
                System.exit(0);
            }

            // Copy array ints[] with the results and get metadata and full document vector contents
            int ids[] = new int[scResult.length];
            int k = 0;
            for (ScoredExtentResult ser : scResult) {
                ids[k] = ser.document;
                k++;
            }
            // lets get metadata attributes and get document contents for all results
            String docno[] = qenv.documentMetadata(ids, "docno");
            DocumentVector[] dv = qenv.documentVectors(ids);

            out.println("-- Results: " + scResult.length);
            for (int r = 0; r < scResult.length; r++) {
                // A document already retrieved for an earlier category keeps its first docno and
                // text and only gains this category, ranked r+1 out of scResult.length; for
                // example, the third of 300 hits is stored as rank 3 of 300.
                if (listofdoc.docs.containsKey(scResult[r].document)) {
                    listofdoc.docs.get(scResult[r].document).addCategory(new CategoryScoreRank(cat, scResult[r].score, r + 1, scResult.length));

                } else {
                    DocumentOfIndex doi = new DocumentOfIndex(scResult[r].document, docno[r], documentVectorToString(dv[r]));
                    doi.addCategory(new CategoryScoreRank(cat, scResult[r].score, r + 1, scResult.length));
                    listofdoc.docs.put(scResult[r].document, doi);
                }
            }
        }

        out.println("- Total Documets: " + listofdoc.docs.size());
        listofdoc.saveObject();
        out.println("Saved Object '" + ListOfDocumentsInIndex.class.getSimpleName() + "' as " + ListOfDocumentsInIndex.class.getSimpleName() + ".data");
        qenv.close();

        listofdoc.saveToTrecFormat(trecfile);
        out.println("Saved as trectext to file'" + trecfile + "'");
    }

    /**
     * Rebuilds a document's text by looking up the stem at each position in order and appending it
     * with one trailing space; with stems ["x","cat","sat"] and positions [1,2,1] the result is
     * "cat sat cat ".
     */
    public static String documentVectorToString(DocumentVector v) {
        String ret = "";
        for (int p : v.positions) {
            ret += v.stems[p] + " ";
        }
        return ret;
    }

    /**
     * Loads categories in Hashtable of Categories.
     */
    public static Hashtable<Integer, Category> loadCategoriesFromCSV(String file) {
        Hashtable<Integer, Category> categ = new Hashtable<>();
        // Cells are separated by ';' and may be quoted with '"'.
        final CsvPreference STANDARD_PREFERENCE = new CsvPreference.Builder('"', ';', "\r\n").build();
        try (ICsvListReader inFile = new CsvListReader(new FileReader(file), STANDARD_PREFERENCE)) {

            // Rows are expected to have these five columns. A row with a different column count,
            // an empty id or name, or a number that is not an integer throws an unchecked
            // super-csv exception that leaves this method.
            final CellProcessor[] processors = new CellProcessor[]{
                new NotNull(new ParseInt()), // _id (must be unique)
                new NotNull(), // name
                new Optional(), // description
                new Optional(new ParseInt()), // parent_id
                new Optional(new ParseInt()), // forUploading
                            };
            // getHeader(true) consumes the first line as the header, so that line is never parsed
            // as a category.
            inFile.getHeader(true); // skip the header
            List<Object> customerList;
            while ((customerList = inFile.read(processors)) != null) {
                Integer _id = (Integer) customerList.get(0);
                String name = (String) customerList.get(1);
                String desc = (String) customerList.get(2);
                Integer parent_id = (Integer) customerList.get(3);
                Integer forUploading = (Integer) customerList.get(4);
                // Rows without a parent_id are left out, and a repeated id replaces the category
                // stored earlier.
                if (parent_id != null) {
                    categ.put(_id, new Category(_id, name, desc, parent_id, forUploading));
                }
            }
        } catch (FileNotFoundException ex) {
            // A missing or unreadable file is only logged, and the table built so far, which may
            // be empty, is returned; main then fails when the result is empty.
            Logger.getLogger(CategoryDataSource.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CategoryDataSource.class.getName()).log(Level.SEVERE, null, ex);
        }
        return categ;
    }
}
