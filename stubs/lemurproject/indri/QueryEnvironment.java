/*
 * Stand-in for the Indri search library's QueryEnvironment (lemurproject.indri), which no registry
 * serves: a small working replacement with only the members this project calls. Documents are
 * ranked by query likelihood with Dirichlet smoothing.
 */
package lemurproject.indri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs queries over one or more indexes made by IndexEnvironment.
 */
public class QueryEnvironment {

    static final Pattern DOC = Pattern.compile("<DOC>(.*?)</DOC>", Pattern.DOTALL);
    private static final Pattern TAG = Pattern.compile("<([A-Za-z]+)>(.*?)</\\1>", Pattern.DOTALL);
    private static final Pattern TERM = Pattern.compile("[\\p{L}\\p{Nd}]+");
    private static final double MU = 2500;

    /** Metadata and terms of each document; document n is at n - 1. */
    private final List<Map<String, String>> metadata = new ArrayList<>();
    private final List<List<String>> terms = new ArrayList<>();
    private final Map<String, Long> collectionFrequency = new HashMap<>();
    private long collectionLength = 0;

    static File storeOf(String index) {
        return new File(index, "documents.trec");
    }

    /**
     * The documents file of an existing index; throws when the folder holds none.
     */
    static File existingStoreOf(String index) throws IOException {
        File store = storeOf(index);
        if (!store.isFile()) {
            throw new IOException("No index in " + index);
        }
        return store;
    }

    static List<String> terms(String text) {
        List<String> ret = new ArrayList<>();
        Matcher m = TERM.matcher(text.toLowerCase(Locale.ROOT));
        while (m.find()) {
            ret.add(m.group());
        }
        return ret;
    }

    /**
     * Adds the documents of an index; throws when the folder holds none.
     */
    public void addIndex(String index) throws IOException {
        Matcher doc = DOC.matcher(new String(Files.readAllBytes(existingStoreOf(index).toPath()), StandardCharsets.UTF_8));
        while (doc.find()) {
            Map<String, String> meta = new HashMap<>();
            List<String> words = new ArrayList<>();
            Matcher tag = TAG.matcher(doc.group(1));
            while (tag.find()) {
                String name = tag.group(1).toLowerCase(Locale.ROOT);
                if (name.equals("text")) {
                    words.addAll(terms(tag.group(2)));
                } else {
                    meta.put(name, tag.group(2).trim());
                }
            }
            for (String w : words) {
                collectionFrequency.merge(w, 1L, Long::sum);
            }
            collectionLength += words.size();
            metadata.add(meta);
            terms.add(words);
        }
    }

    public long documentCount() {
        return terms.size();
    }

    /**
     * Scores every document holding a query term by the mean over the query terms found in the
     * index of log((tf + mu * cf / |C|) / (|d| + mu)); best first, at most count.
     */
    public ScoredExtentResult[] runQuery(String query, int count) {
        List<String> found = new ArrayList<>();
        for (String t : terms(query)) {
            if (collectionFrequency.containsKey(t)) {
                found.add(t);
            }
        }
        List<ScoredExtentResult> ret = new ArrayList<>();
        for (int d = 0; d < terms.size(); d++) {
            List<String> words = terms.get(d);
            double sum = 0;
            boolean holds = false;
            for (String t : found) {
                long tf = words.stream().filter(t::equals).count();
                holds |= tf > 0;
                double background = (double) collectionFrequency.get(t) / collectionLength;
                sum += Math.log((tf + MU * background) / (words.size() + MU));
            }
            if (holds) {
                ret.add(new ScoredExtentResult(sum / found.size(), d + 1));
            }
        }
        ret.sort((a, b) -> Double.compare(b.score, a.score));
        return ret.subList(0, Math.min(Math.max(count, 0), ret.size())).toArray(new ScoredExtentResult[0]);
    }

    public String[] documentMetadata(ScoredExtentResult[] results, String field) {
        int[] ids = new int[results.length];
        for (int i = 0; i < results.length; i++) {
            ids[i] = results[i].document;
        }
        return documentMetadata(ids, field);
    }

    /**
     * The field of each document, or an empty string where it has none.
     */
    public String[] documentMetadata(int[] documents, String field) {
        String[] ret = new String[documents.length];
        for (int i = 0; i < documents.length; i++) {
            ret[i] = metadata.get(documents[i] - 1).getOrDefault(field, "");
        }
        return ret;
    }

    public DocumentVector[] documentVectors(int[] documents) {
        DocumentVector[] ret = new DocumentVector[documents.length];
        for (int i = 0; i < documents.length; i++) {
            ret[i] = new DocumentVector(terms.get(documents[i] - 1));
        }
        return ret;
    }

    public void close() {
        metadata.clear();
        terms.clear();
        collectionFrequency.clear();
        collectionLength = 0;
    }
}
