/*
 * Runs the index tools end to end. A small category CSV and a trectext file are written, indexed
 * by createIndexTesting and categorised by createIndexBasedOnCategories, and the saved
 * ListOfDocumentsInIndex is checked. The categorised trectext is then indexed again, one extra
 * document is appended, and the lines printed by queryIndexTesting are compared. Every file lives
 * in the working folder, so the steps must run in this order.
 */
package lemur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashSet;

import lemur.dataStructures.DocumentOfIndex;
import lemur.dataStructures.ListOfDocumentsInIndex;

import org.junit.Test;

public class IndexToolsTest {

    static void write(String file, String text) throws Exception {
        Files.write(Paths.get(file), text.getBytes(StandardCharsets.UTF_8));
    }

    static String doc(String docno, String text) {
        // Builds one trectext document from its number and text.
        return "<DOC>\n<DOCNO>" + docno + "</DOCNO>\n<TEXT>\n" + text + "\n</TEXT>\n</DOC>\n";
    }

    @Test
    public void trectextBecomesAnIndexOfCategorisedDocuments() throws Exception {
        // Creates the files folder that the CSV goes into.
        new File("files").mkdirs();
        // Semicolon-separated rows with CRLF endings. Rows with an empty parent_id are top-level;
        // the others sit under Leisure (1) or Science (4), and their descriptions hold the words
        // documents are matched on.
        write("files/KDD_Categories_v2.csv", "_id;name;description;parent_id;for_uploading\r\n1;Leisure;leisure;;\r\n"
                + "2;Parks;zoo park animals;1;\r\n3;Music;concert music band;1;\r\n4;Science;science;;\r\n5;Physics;physics quantum energy;4;\r\n"
                // A category without a description finds nothing.
                + "6;Unnamed;;4;\r\n");
        // p1 and p2 fit Parks, m1 fits Music, pm fits both Parks (zoo) and Music (concert), s1
        // fits Physics, and x1 fits none.
        write("load.trec", doc("p1", "a day at the zoo with the animals") + doc("p2", "zoo animals and their keepers")
                + doc("m1", "the band played music all night") + doc("pm", "a zoo concert in the park")
                + doc("s1", "quantum physics of energy levels") + doc("x1", "nothing related here"));

        createIndexTesting.main(new String[0]);
        createIndexBasedOnCategories.main(new String[]{"--index=indexTesting/", "--categoriesCSV=files/KDD_Categories_v2.csv", "--trecfile=categorised.trec"});

        ListOfDocumentsInIndex lod = new ListOfDocumentsInIndex();
        lod.loadSavedObject("ListOfDocumentsInIndex.data");
        // Five documents, because x1 matches no category and is left out.
        assertEquals(5, lod.docs.size());
        for (DocumentOfIndex doi : lod.docs.values()) {
            // pm is the only document with two categories.
            assertEquals(doi.docno, doi.docno.equals("pm") ? 2 : 1, doi.Categs.size());
            if (doi.docno.equals("s1")) {
                assertEquals("Physics", doi.Categs.get(0).name);
                // The stored text of s1 keeps a trailing space after its words.
                assertEquals("quantum physics of energy levels ", doi.text);
            }
        }

        // The categorised documents, indexed again, are what queryIndexTesting reads.
        Files.move(Paths.get("categorised.trec"), Paths.get("load.trec"), StandardCopyOption.REPLACE_EXISTING);
        // Indexes load.trec again, which now holds the categorised documents.
        createIndexTesting.main(new String[0]);
        Files.createDirectories(Paths.get("files/bridedex_v2"));
        // queryIndexTesting reads files/bridedex_v2/documents.trec, so the newly indexed file is
        // copied there.
        Files.copy(Paths.get("indexTesting/documents.trec"), Paths.get("files/bridedex_v2/documents.trec"), StandardCopyOption.REPLACE_EXISTING);
        // A document of a top-level category counts for the category alone: it has no parent.
        Files.write(Paths.get("files/bridedex_v2/documents.trec"), ("<DOC>\n<DOCNO>t1</DOCNO>\n<DOCAT>[{\"_id\":1,\"name\":\"Leisure\",\"description\":null,"
                + "\"parent_id\":null,\"score\":-3.0,\"rank\":1,\"cutoff\":1}]</DOCAT>\n<TEXT>zoo</TEXT>\n</DOC>\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            // The printed lines are captured, and System.out is restored in finally even if the
            // tool throws.
            queryIndexTesting.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString("UTF-8").split("\n");
        // The output is five lines: three category lines, a line of dashes, then one more category
        // line.
        assertEquals(5, lines.length);
        // Ascending weights: Music holds only the zoo concert and Leisure its one document, Parks
        // every other zoo document.
        assertEquals(new HashSet<>(Arrays.asList("3 Music", "1 Leisure")), new HashSet<>(Arrays.asList(lines[0].split(" ->")[0], lines[1].split(" ->")[0])));
        // Parks holds p1, p2 and pm, the largest weight, so it ends the first group.
        assertTrue(lines[2].startsWith("2 Parks -> "));
        assertEquals("-----------------------------------", lines[3]);
        // The line after the divider starts with Leisure.
        assertTrue(lines[4].startsWith("1 Leisure -> "));
    }
}
