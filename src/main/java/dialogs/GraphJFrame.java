/*
 * Shows categorised searches as a three-level GraphStream graph: root categories link to leaf
 * categories, which link to the queries, and each leaf-to-query edge is labelled with its weight.
 * The constructor sets up an auto-laid-out viewer that renders the graph in its own thread. Each
 * call to refreshResutls then empties and refills that same graph from
 * CategorizationDataSource.getDataForGraph. addNode gives each node a label and a ui.class, which
 * the stylesheet from Finals.cssGraph can select on.
 */
package dialogs;

import finals.Finals;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;

import org.graphstream.graph.Edge;
import org.graphstream.graph.Graph;
import org.graphstream.graph.Node;
import org.graphstream.graph.implementations.SingleGraph;
import org.graphstream.ui.j2dviewer.J2DGraphRenderer;
import org.graphstream.ui.view.Viewer;

import sqlite.CategorizationDataSource;
import sqlite.MySQLiteHelper;

/**
 * Window drawing root categories, leaf categories and the categorised queries as a graph.
 */
public class GraphJFrame extends JFrame {

    /**
     * Kept so that every refresh reads the current rows from the same database.
     */
    MySQLiteHelper db;
    Graph graph = new SingleGraph("Results");

    public GraphJFrame(MySQLiteHelper db) {
        super("Visualization of Results");
        this.db = db;
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setIconImage(Finals.putIconImage());

        // Not strict, so adding a node that is already there returns it.
        graph.setStrict(false);
        Viewer viewer = new Viewer(graph, Viewer.ThreadingModel.GRAPH_IN_ANOTHER_THREAD);
        viewer.enableAutoLayout();
        getContentPane().add(viewer.addView(Viewer.DEFAULT_VIEW_ID, new J2DGraphRenderer(), false), BorderLayout.CENTER);
        setSize(800, 600);
    }

    /**
     * Rebuilds the graph from every categorised search up to now.
     */
    public void refreshResutls() {
        graph.clear();
        // The stylesheet is set again after clear, because clearing also drops the graph's
        // attributes; the absolute path makes the file URL independent of the working folder.
        graph.addAttribute("ui.stylesheet", "url('file:///" + new File(Finals.cssGraph).getAbsolutePath() + "')");
        graph.addAttribute("ui.antialias");
        // Date(0) to now covers every search. Each row holds, by index, the root id and name (0,
        // 1), the leaf id and name (2, 3), the weight (4), and the search id and query text (5,
        // 6).
        ArrayList<ArrayList<Object>> rows = new CategorizationDataSource(db).getDataForGraph(new Date(0), new Date(), Finals.topNCategories);
        for (ArrayList<Object> row : rows) {
            // The prefixes keep ids of different kinds apart; category 2 and search 2 become leaf2
            // and query2 rather than one node.
            String root = "root" + row.get(0), leaf = "leaf" + row.get(2), query = "query" + row.get(5);
            addNode(root, (String) row.get(1), "root");
            addNode(leaf, (String) row.get(3), "leaf");
            addNode(query, (String) row.get(6), "query");
            // A root-leaf pair repeats for every query under that leaf; because the graph is not
            // strict, the repeated edge id gives back the existing edge instead of failing.
            graph.addEdge(root + "-" + leaf, root, leaf);
            Edge e = graph.addEdge(leaf + "-" + query, leaf, query);
            // %.4g keeps four significant digits, so 0.123456 shows as 0.1235 and 0.7 as 0.7000.
            e.addAttribute("ui.label", String.format("%.4g", row.get(4)));
        }
    }

    /**
     * For an id that is already present, addNode returns that node, so its label and class are
     * simply set again.
     */
    private void addNode(String id, String label, String uiClass) {
        Node n = graph.addNode(id);
        n.addAttribute("ui.label", label);
        n.addAttribute("ui.class", uiClass);
    }
}
