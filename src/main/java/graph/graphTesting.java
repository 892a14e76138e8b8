/*
 * Builds a six-node GraphStream graph and shows it in a window. It then walks the graph
 * breadth-first from node A, adding a new leaf node at each visited node with a five-second pause,
 * so the window shows the graph growing.
 */
package graph;

import java.io.File;
import java.util.Iterator;

import org.graphstream.graph.Graph;
import org.graphstream.graph.Node;
import org.graphstream.graph.implementations.SingleGraph;

public class graphTesting {

    public static void main(String[] args) {
        System.setProperty("gs.ui.renderer", "org.graphstream.ui.j2dviewer.J2DGraphRenderer");
        new graphTesting();
    }

    public graphTesting() {
        Graph graph = new SingleGraph("tutorial 1");
        graph.addAttribute("ui.stylesheet", "url('file:///" + new File("files/graph.css").getAbsolutePath() + "')");
        graph.addAttribute("ui.antialias");
        // With auto-creation on and strict checking off, addEdge creates any node it names that
        // does not exist yet, so the edges below also create nodes A to F.
        graph.setAutoCreate(true);
        graph.setStrict(false);
        graph.display();
        graph.addEdge("AB", "A", "B");
        graph.addEdge("BC", "B", "C");
        graph.addEdge("CA", "C", "A");
        graph.addEdge("AD", "A", "D");
        graph.addEdge("DE", "D", "E");
        graph.addEdge("DF", "D", "F");
        graph.addEdge("EF", "E", "F");

        for (Node node : graph) {
            node.addAttribute("ui.label", node.getId());
        }
        explore(graph.getNode("A"), graph);
    }

    public void explore(Node source, Graph g) {
        Iterator<? extends Node> k = source.getBreadthFirstIterator();
        while (k.hasNext()) {
            Node next = k.next();
            // Links each visited node to a new node whose id is its own id written twice, through
            // an edge whose id is its own id written three times; for node A this adds edge "AAA"
            // to new node "AA".
            g.addEdge(next.getId() + next.getId() + "" + next.getId(), next.getId(), next.getId() + "" + next.getId());
            sleep();
        }

    }

    protected void sleep() {
        try {
            Thread.sleep(5 * 1000);
        } catch (Exception e) {
        }
    }

    protected String styleSheet
            = "node {"
            + "   fill-color: black;" + "}" + "node.marked {"
            + "   fill-color: red;" + "}";
}
