package lemur.dataStructures;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The documents retrieved from an index, keyed by their internal document id, each with the
 * categories that retrieved it.
 */
public class ListOfDocumentsInIndex implements Serializable {

    private static final long serialVersionUID = -3335834518511397133L;

    public Hashtable<Integer, DocumentOfIndex> docs = new Hashtable<>();

    /**
     * Writes this object to "ListOfDocumentsInIndex.data" in the working folder.
     */
    public void saveObject() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(ListOfDocumentsInIndex.class.getSimpleName() + ".data"))) {
            out.writeObject(this);
        } catch (IOException ex) {
            Logger.getLogger(ListOfDocumentsInIndex.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Replaces the documents with those of a file written by saveObject. A failure is logged and
     * leaves the documents as they were.
     */
    public void loadSavedObject(String file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            docs = ((ListOfDocumentsInIndex) in.readObject()).docs;
        } catch (IOException | ClassNotFoundException ex) {
            Logger.getLogger(ListOfDocumentsInIndex.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes every document as trectext, in UTF-8, so the file can be indexed again.
     */
    public void saveToTrecFormat(String file) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            for (DocumentOfIndex doi : docs.values()) {
                w.write(doi.toTrecText());
            }
        } catch (IOException ex) {
            Logger.getLogger(ListOfDocumentsInIndex.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
