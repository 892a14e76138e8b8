/*
 * Stand-in for the Indri search library's ScoredExtentResult (lemurproject.indri), which no
 * registry serves: a small working replacement with only the members this project calls.
 */
package lemurproject.indri;

/**
 * One retrieved document and its score.
 */
public class ScoredExtentResult {

    public double score;
    public int document;

    public ScoredExtentResult(double score, int document) {
        this.score = score;
        this.document = document;
    }
}
