/*
 * Converts the sample FO course once, before all tests, then checks the two XML outputs and the
 * per-notion files left in the output folder. The conversion goes through Main's static methods in
 * a fixed order, getInputFilePath then transformToXml. Both descriptions are parsed into static
 * fields that the tests query with XPath.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

// Main garde son etat dans des champs statiques : le cours exemple est converti une seule fois
public class MainTest {
	static Path dossier;
	static Document description;
	static Document descriptionNotions;

	@BeforeAll
	static void convertir() throws Exception {
		dossier = Files.createTempDirectory("cours");
		// The sample FO points at a fixed image path, so it is rewritten to the absolute path of
		// the test image, which lets the copy step find a real file.
		Path image = Path.of("src/test/resources/image.png").toAbsolutePath();
		String fo = Files.readString(Path.of("src/test/resources/cours.fo"), StandardCharsets.UTF_8)
				.replace("file:/tmp/fo-structure/image.png", "file:" + image);
		Path entree = Files.writeString(dossier.resolve("cours.fo"), fo, StandardCharsets.UTF_8);
		Files.createDirectory(dossier.resolve("sortie"));
		// The third argument becomes the prefix of each notion's fileName, as C1_2_2_1_1 shows
		// below.
		Main.getInputFilePath(new String[] { entree.toString(), dossier.resolve("sortie").toString(), "C1" });
		Main.transformToXml();
		// The documents are parsed once here, so the later reconfiguration in appelsEnErreur
		// cannot change what the other tests read.
		description = lire("description.xml");
		descriptionNotions = lire("descriptionNotions.xml");
	}

	static Document lire(String nom) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(dossier.resolve("sortie").resolve(nom).toFile());
	}

	/**
	 * Returns the XPath result as a string, so counts come back as text such as "10".
	 */
	static String valeur(Document doc, String chemin) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(chemin, doc);
	}

	@Test
	void planDuCours() throws Exception {
		assertEquals("cours.fo", valeur(description, "/cours/@title"));
		assertEquals("3", valeur(description, "/cours/@nbreParties"));
		// Part ids are 1-based child positions, and nbreChapitres counts the chapters appended.
		assertEquals("Les bases|2|3", valeur(description, "concat(/cours/partie[2]/@title, '|', /cours/partie[2]/@id, '|', /cours/partie[2]/@nbreChapitres)"));
		assertEquals("Les variables|2|1", valeur(description, "concat(//partie[2]/chapitre[2]/@title, '|', //partie[2]/chapitre[2]/@id, '|', //partie[2]/chapitre[2]/@nbreParagraphes)"));
		assertEquals("Declaration|1|5", valeur(description, "concat(//chapitre[2]/paragraphe/@title, '|', //chapitre[2]/paragraphe/@id, '|', //chapitre[2]/paragraphe/@nbreNotions)"));
		// un titre de paragraphe juste apres un titre de partie : chapitre par defaut
		assertEquals("Les objets|3|1|titre par defaut|Les classes", valeur(description, "concat(/cours/partie[3]/@title, '|', /cours/partie[3]/@id, '|', /cours/partie[3]/@nbreChapitres, '|', "
				+ "/cours/partie[3]/chapitre/@title, '|', /cours/partie[3]/chapitre/paragraphe/@title)"));
	}

	@Test
	void notionsEtStyle() throws Exception {
		// Positions follow document order from 1 to 10, which holds only because this single
		// conversion consumes the static counter.
		assertEquals("10", valeur(description, "count(//notion)"));
		for (int i = 1; i <= 10; i++) {
			assertEquals("" + i, valeur(description, "(//notion)[" + i + "]/@position"));
		}
		// Inside a paragraph, ids restart at 1 and follow append order, while positions stay
		// course-wide.
		assertEquals("12345", valeur(description, "concat(//chapitre[2]/paragraphe/notion[1]/@id, //chapitre[2]/paragraphe/notion[2]/@id, //chapitre[2]/paragraphe/notion[3]/@id, //chapitre[2]/paragraphe/notion[4]/@id, //chapitre[2]/paragraphe/notion[5]/@id)"));
		String notion = "//chapitre[2]/paragraphe/notion[1]/";
		// Font size, weight, family, color and decoration are copied from the FO block onto the
		// notion.
		assertEquals("14pt bold Arial #ff0000 underline", valeur(description, "concat(" + notion + "@font-size, ' ', " + notion + "@font-weight, ' ', "
				+ notion + "@font-family, ' ', " + notion + "@color, ' ', " + notion + "@text-decoration)"));
	}

	@Test
	void catalogueEtFichiersDesNotions() throws Exception {
		// un bloc fait de blocs imbriques reste une seule notion
		assertEquals("cours.fo|10|10", valeur(descriptionNotions, "concat(/listeDecriptionNotion/@title, '|', /listeDecriptionNotion/@nbrNotions, '|', count(/*/notion))"));
		// A catalogue id joins the part, chapter, paragraph and notion ids with underscores;
		// fileName adds the C1 prefix, and position 5 is the course-wide one.
		assertEquals("2_2_1_1|C1_2_2_1_1|5|Une variable a un type", valeur(descriptionNotions,
				"concat(/*/notion[5]/@id, '|', /*/notion[5]/@fileName, '|', /*/notion[5]/@position, '|', /*/notion[5]/span)"));
		// Each catalogue entry must have its own file named after its fileName, whose root repeats
		// the same fileName.
		for (int i = 1; i <= 10; i++) {
			String fichier = valeur(descriptionNotions, "/*/notion[" + i + "]/@fileName");
			assertEquals(fichier, valeur(lire(fichier + ".xml"), "/notion/@fileName"));
		}
	}

	@Test
	void tableau() throws Exception {
		String table = "/*/notion[@id='2_2_1_4']/table/";
		assertEquals("Type Taille|int 4", valeur(descriptionNotions, "concat(" + table + "tr[1]/th[1], ' ', " + table + "tr[1]/th[2], '|', "
				+ table + "tr[2]/td[1], ' ', " + table + "tr[2]/td[2])"));
		// The header row holds only th cells and the data row only td cells.
		assertEquals("0", valeur(descriptionNotions, "count(" + table + "tr[1]/td | " + table + "tr[2]/th)"));
	}

	@Test
	void image() throws Exception {
		// Images are copied into a folder named after the input file, numbered from 1, and
		// compared byte for byte.
		File copie = dossier.resolve("sortie/cours.fo_files/image1.png").toFile();
		assertArrayEquals(Files.readAllBytes(Path.of("src/test/resources/image.png")), Files.readAllBytes(copie.toPath()));
		String img = "/*/notion[@id='2_2_1_5']/img/";
		// src points at the copy, and height and width keep the FO units.
		assertEquals(copie.getPath() + " 0.5in 0.5in", valeur(descriptionNotions, "concat(" + img + "@src, ' ', " + img + "@height, ' ', " + img + "@width)"));
	}

	@Test
	void listeAPuces() throws Exception {
		// Bullet items become li content of notions 2 and 3 of paragraph 2_2_1.
		assertEquals("un nom|une valeur", valeur(descriptionNotions, "concat(/*/notion[@id='2_2_1_2']/li, '|', /*/notion[@id='2_2_1_3']/li)"));
		assertEquals("0", valeur(description, "count(//*[@title='un nom' or @title='une valeur'])"));
	}

	@Test
	void texteHorsDuPlan() throws Exception {
		// avant le premier titre : partie, chapitre et paragraphe par defaut, reutilises
		assertEquals("titre par defaut|mal classe|2", valeur(description, "concat(/cours/partie[1]/@title, '|', /cours/partie[1]/@type, '|', /cours/partie[1]//paragraphe/@nbreNotions)"));
		assertEquals("mal classe|mal classe", valeur(descriptionNotions, "concat(/*/notion[@id='1_1_1_1']/@type, '|', /*/notion[@id='1_1_1_2']/@type)"));
		// juste apres un titre de partie : un chapitre et un paragraphe par defaut, partages
		assertEquals("titre par defaut|mal classe|preambule|2", valeur(description, "concat(//partie[2]/chapitre[1]/@title, '|', //partie[2]/chapitre[1]/paragraphe/@type, '|', "
				+ "//partie[2]/chapitre[1]//notion/@type, '|', //partie[2]/chapitre[1]/paragraphe/@nbreNotions)"));
		// ecrit en UTF-8 meme si le jeu de caracteres du systeme est autre (argLine du pom)
		assertEquals("Elle présente les données", valeur(descriptionNotions, "/*/notion[@id='2_1_1_2']/span"));
		// apres un titre de chapitre sans paragraphe : paragraphe par defaut
		assertEquals("Les types|titre par defaut|1", valeur(description, "concat(//partie[2]/chapitre[3]/@title, '|', //partie[2]/chapitre[3]/paragraphe/@title, '|', //partie[2]/chapitre[3]/paragraphe/@nbreNotions)"));
		// This notion sits in the default paragraph of chapter 3 in part 2.
		assertEquals("Un type donne la taille", valeur(descriptionNotions, "/*/notion[@id='2_3_1_1']/span"));
	}

	@Test
	void appelsEnErreur() {
		// Without arguments the call fails before any conversion.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Main.getInputFilePath(new String[0]));
		assertEquals("Input file arg missing", e.getMessage());
		// un fichier d'entree absent est un echec, pas un succes
		Main.getInputFilePath(new String[] { dossier.resolve("absent.fo").toString(), dossier.toString(), "C1" });
		assertThrows(RuntimeException.class, Main::transformToXml);
	}
}
