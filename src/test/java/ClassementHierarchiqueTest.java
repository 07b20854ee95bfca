/*
 * Checks that Main places headings by their start indent: a heading indented less than the first
 * part still becomes a part, and deeper indents nest as chapter and paragraph. The test writes a
 * small FO file, runs Main.main on it and reads the produced description.xml.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

// dans sa propre JVM (reuseForks false) : Main garde les retraits deja vus dans des champs statiques
public class ClassementHierarchiqueTest {

	/**
	 * Builds one numbered FO list block; across headings only the start-indent and the text vary.
	 */
	static String titre(String retrait, String texte) {
		return "<fo:list-block start-indent=\"" + retrait + "\"><fo:list-item><fo:list-item-label><fo:block font-family=\"Arial\">1.</fo:block></fo:list-item-label>"
				+ "<fo:list-item-body><fo:block><inline>" + texte + "</inline></fo:block></fo:list-item-body></fo:list-item></fo:list-block>";
	}

	@Test
	void unRetraitPlusPetitQueLaPremierePartieDevientLaPartie() throws Exception {
		Path dossier = Files.createTempDirectory(Path.of("/tmp"), "classement");
		// The indents are 0.5, 0.25, 0.5 and 0.75 inch: B at 0.25 opens part 2, then C and D nest
		// below it as chapter and paragraph.
		Path entree = Files.writeString(dossier.resolve("retraits.fo"), "<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:flow>"
				+ titre("0.5in", "A") + titre("0.25in", "B") + titre("0.5in", "C") + titre("0.75in", "D") + "</fo:flow></fo:root>");
		Main.main(new String[] { entree.toString(), dossier.toString(), "R" });
		Document description = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dossier.resolve("description.xml").toFile());
		assertEquals("A|B|C|D", XPathFactory.newInstance().newXPath().evaluate(
				"concat(/cours/partie[1]/@title, '|', /cours/partie[2]/@title, '|', /cours/partie[2]/chapitre/@title, '|', /cours/partie[2]/chapitre/paragraphe/@title)", description));
	}
}
