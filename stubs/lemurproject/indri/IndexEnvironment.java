/*
 * Stand-in for the Indri search library's IndexEnvironment (lemurproject.indri), which no registry
 * serves: a small working replacement with only the members this project calls. An index is a
 * folder holding its documents as plain trectext in the file QueryEnvironment reads.
 */
package lemurproject.indri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;

/**
 * Builds an index: documents added with addFile are written to the index folder on close.
 */
public class IndexEnvironment {

    private File store;
    private final StringBuilder added = new StringBuilder();
    private int count = 0;

    // Memory, fields, normalisation, stemming and metadata are settings of the real library; the
    // stand-in indexes the TEXT words and keeps every other tag as metadata whatever they are.
    public void setMemory(long memory) {
    }

    public void setIndexedFields(String[] fields) {
    }

    public void setNormalization(boolean normalize) {
    }

    public void setStemmer(String stemmer) {
    }

    public void setMetadataIndexedFields(String[] forward, String[] backward) {
    }

    /**
     * Makes an empty index in the folder, replacing the documents of one already there.
     */
    public void create(String path) throws IOException {
        new File(path).mkdirs();
        store = QueryEnvironment.storeOf(path);
        Files.write(store.toPath(), new byte[0]);
    }

    /**
     * Opens an existing index to add documents to.
     */
    public void open(String path) throws IOException {
        store = QueryEnvironment.existingStoreOf(path);
    }

    /**
     * Adds every document of a trectext file.
     */
    public void addFile(String path, String fileClass) throws IOException {
        if (!"trectext".equals(fileClass)) {
            throw new IOException("Unsupported file class " + fileClass);
        }
        Matcher m = QueryEnvironment.DOC.matcher(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        while (m.find()) {
            added.append(m.group()).append('\n');
            count++;
        }
    }

    public int documentsIndexed() {
        return count;
    }

    /**
     * Writes the documents added since the index was created or opened.
     */
    public void close() throws IOException {
        if (store != null && added.length() > 0) {
            Files.write(store.toPath(), added.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        }
        added.setLength(0);
        count = 0;
    }
}
