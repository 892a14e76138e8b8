/*
 * Stand-in for the Indri search library's DocumentVector (lemurproject.indri), which no registry
 * serves: a small working replacement with only the members this project calls.
 */
package lemurproject.indri;

import java.util.ArrayList;
import java.util.List;

/**
 * The terms of one document: stems holds each distinct term once, positions[i] is the index in
 * stems of the document's i-th term.
 */
public class DocumentVector {

    public String[] stems;
    public int[] positions;

    DocumentVector(List<String> terms) {
        List<String> distinct = new ArrayList<>();
        positions = new int[terms.size()];
        for (int i = 0; i < terms.size(); i++) {
            int p = distinct.indexOf(terms.get(i));
            if (p < 0) {
                p = distinct.size();
                distinct.add(terms.get(i));
            }
            positions[i] = p;
        }
        stems = distinct.toArray(new String[0]);
    }
}
