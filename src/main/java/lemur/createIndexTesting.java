/*
 * Creates an Indri index in "indexTesting" that stems with krovetz, indexes the text field and
 * keeps docno as metadata. It then adds the trectext file load.trec and prints how many documents
 * were indexed. Any failure is printed, and the run still ends normally.
 */
package lemur;

import java.io.File;

import lemurproject.indri.IndexEnvironment;

public class createIndexTesting {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        String testindex = "indexTesting";
        String fileTrecFormat = "load.trec";

        try {
            // create texts index
            IndexEnvironment ie = new IndexEnvironment();
            ie.setMemory(256L);
            ie.setIndexedFields(new String[]{"text"});
            ie.setNormalization(true);
            ie.setStemmer("krovetz");

            ie.setMetadataIndexedFields(new String[]{"docno"}, new String[]{"docno"});

            // create writes the new, empty index; the index is closed and reopened with open
            // before any file is added.
            ie.create(testindex);
            // close index environment 
            ie.close();

            // open index
            ie.open(testindex);

            // Add trectext file 
            File fi = new File(fileTrecFormat);
            ie.addFile(fi.getCanonicalPath(), "trectext");

            System.out.println("documents indexed = " + ie.documentsIndexed());

            ie.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
