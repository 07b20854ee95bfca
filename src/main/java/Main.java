/*
 * Converts an XSL-FO document into XML course descriptions. It writes description.xml, a
 * cours/partie/chapitre/paragraphe/notion tree built with the document.structure types, and
 * descriptionNotions.xml, a flat list of notion contents. It also writes one XML file per notion
 * and copies referenced images into the output directory. main reads the arguments, and
 * transformToXml parses the input and hands each top-level child of the first fo:flow to
 * parcoursElement. Numbered list-blocks act as headings: their start-indent picks a level that
 * moves the static current* containers. Blocks, tables and bullet lists become notions in the
 * current or a default container, whose ids are read from that same static state, so a notion must
 * be attached before its content is walked.
 */
import document.structure.Chapitre;
import document.structure.Compose;
import document.structure.Cours;
import document.structure.Notion;
import document.structure.Paragraphe;
import document.structure.Partie;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Main {
	/**
	 * Running position counter, incremented only by parcoursParagraphe across all paragraphs.
	 */
	static int nombreTotalNotion = 0;
	/**
	 * Incremented once per image, so copied images get distinct names image1, image2 and so on.
	 */
	static int nombreImage = 0;
	static int notionHors = 0;
	static String filepath;
	static DocumentBuilderFactory docFactory;
	static DocumentBuilder docBuilder;
	static Document doc;
	/**
	 * Default paragraph that receives notions lying outside any paragraph heading (see
	 * hierarchieParDefaut); reused until replaced.
	 */
	static Paragraphe currentParagrapheNonClasse = null;
	static String desfilepath;
	static Cours cours;
	static String desNotfilepath;
	static DocumentBuilderFactory desdocFactory;
	static DocumentBuilder desdocBuilder;
	static Document desDoc;
	static DocumentBuilderFactory desNotdocFactory;
	static DocumentBuilder desNotdocBuilder;
	static Document desNotDoc;
	/**
	 * Root of descriptionNotions.xml; every notion written to its own file is also appended here.
	 */
	static Element listeDesNot;
	static Element current;
	static Element rootDesDoc;
	/**
	 * Containers opened by the most recent heading of each level; null until such a heading is
	 * seen or after a higher-level heading resets them.
	 */
	static Partie currentPartie = null;
	static Paragraphe currentParagraphe = null;
	static Chapitre currentChapitreNonClasse = null;
	static Partie currentPartieNonClasse = null;
	static Chapitre currentChapitre = null;
	/**
	 * Learned start-indent of each heading level; Double.MAX_VALUE means that level's indent is
	 * not known yet (see classementHierarchique).
	 */
	static double startIndentParagraphe = Double.MAX_VALUE;
	static double startIndentChapitre = Double.MAX_VALUE;
	static double startIndentPartie = Double.MAX_VALUE;
	static String inputfilepath;
	static String outputfilepath;
	static String fileId;
	static int preambuleCase; // dernier cas de hierarchie par defaut utilise (1, 2 ou 3)


	/**
	 * Prints the stack trace of any exception from reading the arguments or converting, then exits
	 * with status 1.
	 */
	public static void main(String[] args) {
		try {
			getInputFilePath(args);
			transformToXml();
			System.out.println("Done");
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Needs at least three arguments: input FO file, output directory and course id; any extra
	 * arguments are ignored.
	 */
	protected static void getInputFilePath(String[] args)
			throws IllegalArgumentException {

		if (args.length < 3) {
			throw new IllegalArgumentException("Input file arg missing");
		}

		inputfilepath = args[0];
		System.out.println("inputfilepath lu" + inputfilepath);
		outputfilepath = args[1];
		fileId = args[2]; // cet id permet de savoir a quel cours appartient une notion
		
		
		
	}
	
	
	/**
	 * Runs the whole conversion, then serializes both description documents into the output
	 * directory. Checked parser, IO and transformer exceptions are rethrown as RuntimeException so
	 * that main reports them.
	 */
	@SuppressWarnings("null")
	public static void transformToXml() {
		try {
			filepath = inputfilepath;
			docFactory = DocumentBuilderFactory.newInstance();
			// Turns off external general and parameter entities and external DTD loading before
			// the input is parsed.
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.parse(filepath);

			// FileWriter creates no directories, so outputfilepath must already exist for these
			// two files to be written.
			desfilepath = outputfilepath + "/description.xml";
			desNotfilepath = outputfilepath + "/descriptionNotions.xml";
			desdocFactory = DocumentBuilderFactory.newInstance();
			desdocBuilder = desdocFactory.newDocumentBuilder();
			desDoc = desdocBuilder.newDocument();
			desNotdocFactory = DocumentBuilderFactory.newInstance();
			desNotdocBuilder = desNotdocFactory.newDocumentBuilder();
			desNotDoc = desNotdocBuilder.newDocument();
			listeDesNot = desNotDoc.createElement("listeDecriptionNotion");
			
				// The course is named after the input file's name, extension included.
				cours = new Cours(desDoc.createElement("cours"), new File(
						filepath).getName());
			

			// Only the first fo:flow is walked; if the input has none, item(0) is null and this
			// line throws NullPointerException.
			NodeList listRoot = doc.getElementsByTagName("fo:flow").item(0)
					.getChildNodes();

			for (int h = 0; h < listRoot.getLength(); h++) {
				parcoursElement(listRoot.item(h));
				
				// Child counts are refreshed after every top-level node, so the counts stay in
				// step as notions and headings are added.
				setNombreFils(currentChapitre);
				setNombreFils(currentPartie);
				setNombreFils(currentParagraphe);
			}
			setNombreFils(cours);
			listeDesNot.setAttribute("title", cours.getName());
			// The counter is pre-decremented, so the attribute gets one less than the value
			// Cours.positionNotions held.
			listeDesNot.setAttribute("nbrNotions", "" + --Cours.positionNotions);
			// The course element joins desDoc only after the traversal, once the whole tree is
			// built.
			desDoc.appendChild(cours.getCours());
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			StringWriter sw = new StringWriter();
			DOMSource source = new DOMSource(desDoc);
			StreamResult result = new StreamResult(sw);
			transformer.transform(source, result);
			
			String xmlString = sw.toString();
			File filedescript = new File(desfilepath);
	        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filedescript, Charset.forName("UTF-8")))) {
	        	writer.write(xmlString);
	        }
            
            
            // Serialized the same way as description.xml, but from the flat notion list.
            desNotDoc.appendChild(listeDesNot);
			TransformerFactory transformerFactory1 = TransformerFactory
					.newInstance();
			Transformer transformer1 = transformerFactory1.newTransformer();
			StringWriter sw1 = new StringWriter();
			DOMSource source1 = new DOMSource(desNotDoc);
			StreamResult result1 = new StreamResult(sw1);
			transformer1.transform(source1, result1);
			
			String xmlString1 = sw1.toString();
			File filedescriptNot = new File(desNotfilepath);
	        try (BufferedWriter writer1 = new BufferedWriter(new FileWriter(filedescriptNot, Charset.forName("UTF-8")))) {
	        	writer1.write(xmlString1);
	        }
			
            System.out.println("Done");
            
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds one numbered chapitre per fo:page-sequence child, starting at id 1, and takes its title
	 * from an fo:title child (the last one wins). nbreChapitres is set on the last child, so a
	 * node with no children gets no count.
	 */
	private static void parcoursPartie(Element partie, Node root,
			Document desDoc) {
		NodeList list = root.getChildNodes();
		int j = 0;
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if ("fo:page-sequence".equals(node.getNodeName())) {
				j++;
				Element chapitre = desDoc.createElement("chapitre");
				chapitre.setAttribute("id", "" + j);
				parcoursChapitre(chapitre, partie, node, desDoc);
				partie.appendChild(chapitre);
			}
			if (i == list.getLength() - 1) {
				partie.setAttribute("nbreChapitres", "" + j);
			}
			if ("fo:title".equals(node.getNodeName())) {
				partie.setAttribute("title", node.getTextContent());
			}

		}
	}

	/**
	 * Places a notion that has no current paragraph and no current chapter. Case 1, a partie is
	 * open: the notion goes into a shared default chapitre/paragraphe under that partie and is
	 * typed "preambule". Case 2, a chapitre but no paragraphe: a new default paragraphe is created
	 * for the notion. Case 3, no partie: a shared default partie/chapitre/paragraphe chain is hung
	 * under cours and the notion is typed "mal classe". The chosen case goes into preambuleCase,
	 * which retrieveIdDes reads together with the type attribute.
	 */
	private static Notion hierarchieParDefaut(
			Notion notion) {
			if(currentPartie != null && currentChapitre == null){
				// preambule d'une partie : ses notions sont placees dans un meme chapitre par defaut
				notion.getNotion().setAttribute("type", "preambule");
				// The default chapter and paragraph are created once for each partie, because
				// parcoursElement resets currentChapitreNonClasse when a new partie begins; later
				// preamble notions only append.
				if(currentChapitreNonClasse == null){
				currentChapitreNonClasse = 	new Chapitre("titre par defaut",
							desDoc.createElement("chapitre"));
				currentParagrapheNonClasse = new Paragraphe("titre par defaut",
						desDoc.createElement("paragraphe"));
				currentChapitreNonClasse.getChapitre().setAttribute("type", "mal classe");
				currentParagrapheNonClasse.getParagraphe().setAttribute("type", "mal classe");
				currentParagrapheNonClasse.ajouterNotion(notion);
				currentChapitreNonClasse.ajouterParagraphe(currentParagrapheNonClasse);
				currentPartie.ajouterChapitre(currentChapitreNonClasse);
				// Counts are refreshed right after each insertion, since no later heading may
				// close these default containers.
				currentPartie.setNombreFils();
				currentParagrapheNonClasse.setNombreFils();
				currentChapitreNonClasse.setNombreFils();
				}else{
					currentParagrapheNonClasse.ajouterNotion(notion);
					currentParagrapheNonClasse.setNombreFils();
				}
				preambuleCase = 1;
				System.out.println("Cas de preambule");
			}else if(currentParagraphe == null && currentChapitre != null){
				notion.getNotion().setAttribute("type", "preambule");
				currentParagrapheNonClasse = new Paragraphe("titre par defaut",
						desDoc.createElement("paragraphe"));
				currentParagrapheNonClasse.getParagraphe().setAttribute("type", "mal classe");
				currentParagrapheNonClasse.ajouterNotion(notion);
				currentChapitre.ajouterParagraphe(currentParagrapheNonClasse);
				currentParagrapheNonClasse.setNombreFils();
				currentChapitre.setNombreFils();
				preambuleCase = 2;
			}else if(currentPartie == null){
				// C'est qu'on a une notion mal classée
				notion.getNotion().setAttribute("type", "mal classe");
				System.out.println("on est entré ici ------------------------");
				preambuleCase = 3;
			// The default partie chain is built only while no default paragraph exists; after that
			// every stray notion joins the same paragraph.
			if(currentParagrapheNonClasse  == null){
				currentPartieNonClasse = new Partie("titre par defaut",
						 desDoc.createElement("partie"));
				currentChapitreNonClasse = 	new Chapitre("titre par defaut",
							desDoc.createElement("chapitre"));
				currentParagrapheNonClasse = new Paragraphe("titre par defaut",
						desDoc.createElement("paragraphe"));
				currentChapitreNonClasse.getChapitre().setAttribute("type", "mal classe");
				currentPartieNonClasse.getPartie().setAttribute("type", "mal classe");
				currentParagrapheNonClasse.getParagraphe().setAttribute("type", "mal classe");
				currentParagrapheNonClasse.ajouterNotion(notion);
				currentChapitreNonClasse.ajouterParagraphe(currentParagrapheNonClasse);
				currentPartieNonClasse.ajouterChapitre(currentChapitreNonClasse);
				cours.ajouterPartie(currentPartieNonClasse);
				currentParagrapheNonClasse.setNombreFils();
				currentChapitreNonClasse.setNombreFils();
				currentPartieNonClasse.setNombreFils();
			}else{
				currentParagrapheNonClasse.ajouterNotion(notion);
				currentParagrapheNonClasse.setNombreFils();
			}
			}
		return notion;
	}

	/**
	 * Dispatches one top-level FO node. fo:block and fo:table become notions. A bullet list-block
	 * becomes a notion, and any other list-block is taken as a heading whose level opens a new
	 * container. Nodes with other names are ignored.
	 */
	private static void parcoursElement(Node root) {

		if (root.getNodeName().equals("fo:block")) {
			Notion notion = new Notion(desDoc.createElement("notion"));
			setStyle(root, notion.getNotion());
			// ajouterNotion must run before parcoursBlock, because the id that parcoursBlock
			// computes comes from the containers and the type attribute that attaching sets.
			ajouterNotion(notion);
			parcoursBlock(root, notion, false, false);
		} else if (root.getNodeName().equals("fo:table")) {
			Notion notion = new Notion(desDoc.createElement("notion"));
			ajouterNotion(notion);
			NodeList tb = root.getChildNodes();
			// Each fo:table-body child is handled as a table for the same notion.
			for (int i = 0; i < tb.getLength(); i++) {
				if (tb.item(i).getNodeName().equals("fo:table-body"))
					parcoursTable(tb.item(i), notion);
			}

		} else if (root.getNodeName().equals("fo:list-block")) {
			// Expects the first list item's label to hold a node with a font-family attribute; if
			// that attribute is missing, getNamedItem returns null and this line throws.
			String fontFamily = root.getFirstChild().getFirstChild()
					.getFirstChild().getAttributes()
					.getNamedItem("font-family").getTextContent();
			String contenu = root.getFirstChild().getFirstChild()
					.getFirstChild().getTextContent();
			// A Symbol-font marker or this exact marker content counts as a bullet list and
			// becomes notion content; any other marker is treated as a numbered heading.
			if ("Symbol".equals(fontFamily) || "\uf0b7".equals(contenu)) {
				Notion notion = new Notion(desDoc.createElement("notion"));
				setStyle(root.getFirstChild().getLastChild(), notion.getNotion());
				ajouterNotion(notion);
				parcoursElementListe(root.getFirstChild().getLastChild()
						.getFirstChild(), notion);
			} else {
				// Level 0, an indent that matches no known level, leaves the hierarchy unchanged
				// and drops the heading.
				int classe = classementHierarchique(root);
				if (classe == 1) {
					// The partie being closed gets its final child count before it is replaced.
					setNombreFils(currentPartie);
					Partie partie = new Partie("titre par defaut",
							desDoc.createElement("partie"));
					cours.ajouterPartie(partie);
					currentPartie = partie;
					currentParagraphe = null;
					currentChapitre = null;
					// Clearing the default chapter lets preamble text of the new partie get its
					// own default chapter in hierarchieParDefaut.
					currentChapitreNonClasse = null;
					setTitle(currentPartie.getPartie(), root);
				} else if (classe == 2) {
					setNombreFils(currentChapitre);
					Chapitre chapitre = new Chapitre("titre par defaut",
							desDoc.createElement("chapitre"));
					// A level-2 heading needs a current partie; with none, currentPartie is null
					// and this call throws.
					currentPartie.ajouterChapitre(chapitre);
					currentChapitre = chapitre;
					currentParagraphe = null;
					setTitle(currentChapitre.getChapitre(), root);

				} else if (classe == 3) {
					setNombreFils(currentParagraphe);
					// A paragraph heading with no chapter open gets a default chapter, so the
					// paragraph always has a parent.
					if (currentChapitre == null) {
						currentChapitre = new Chapitre("titre par defaut",
								desDoc.createElement("chapitre"));
						currentPartie.ajouterChapitre(currentChapitre);
					}
					Paragraphe paragraphe = new Paragraphe("titre par defaut",
							desDoc.createElement("paragraphe"));
					currentChapitre.ajouterParagraphe(paragraphe);
					currentParagraphe = paragraphe;
					setTitle(currentParagraphe.getParagraphe(), root);
				}
			}
		}
	}

	/**
	 * Sets the title attribute from the text of the heading's list-item body. isTitle is true, so
	 * a text title is not written as a notion.
	 */
	private static void setTitle(Element e, Node root) {
		e.setAttribute(
				"title",
				parcoursBlock(root.getFirstChild().getLastChild()
						.getFirstChild(), new Notion(desNotDoc.createElement("span"), 0), true, false));

	}

	/**
	 * Copies five FO styling attributes from the source subtree onto the notion element; a null
	 * node is skipped.
	 */
	private static void setStyle(Node root, Element notion) {
		if (root != null) {
			setFontSize(root, notion);
			setTextDecoration(root, notion);
			setFontFamily(root, notion);
			setColor(root, notion);
			setFontWeight(root, notion);
		}
	}

	/**
	 * Depth-first search that stops going down at a node carrying font-family but still visits its
	 * siblings, so the last match in document order wins. Example: a block whose two inline
	 * children carry A and then B leaves font-family B.
	 */
	private static void setFontFamily(Node root, Element notion) {

		if (root != null) {
			if (root.getAttributes() != null
					&& root.getAttributes().getNamedItem("font-family") != null) {
				notion.setAttribute("font-family", root.getAttributes()
						.getNamedItem("font-family").getTextContent());
			} else {
				NodeList list = root.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					setFontFamily(list.item(i), notion);
				}
			}
		}
	}

	/**
	 * Same search for font-weight; a value on the root itself stops the search, so an inner
	 * font-weight under it is never read.
	 */
	private static void setFontWeight(Node root, Element notion) {

		if (root != null) {
			if (root.getAttributes() != null
					&& root.getAttributes().getNamedItem("font-weight") != null) {
				notion.setAttribute("font-weight", root.getAttributes()
						.getNamedItem("font-weight").getTextContent());
			} else {
				NodeList list = root.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					setFontWeight(list.item(i), notion);
				}
			}
		}
	}

	/**
	 * Text nodes return null attributes and have no children, so they end the recursion without
	 * setting anything.
	 */
	private static void setColor(Node root, Element notion) {
		if (root != null) {
			if (root.getAttributes() != null
					&& root.getAttributes().getNamedItem("color") != null) {
				notion.setAttribute("color", root.getAttributes()
						.getNamedItem("color").getTextContent());
			} else {
				NodeList list = root.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					setColor(list.item(i), notion);
				}
			}
		}
	}

	/**
	 * The font-size value is copied as text, units included, without parsing.
	 */
	private static void setFontSize(Node root, Element notion) {
		if (root != null) {
			if (root.getAttributes() != null
					&& root.getAttributes().getNamedItem("font-size") != null) {
				notion.setAttribute("font-size", root.getAttributes()
						.getNamedItem("font-size").getTextContent());
			} else {
				NodeList list = root.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					setFontSize(list.item(i), notion);
				}
			}
		}
	}

	/**
	 * Same search for text-decoration, with the same last-match-wins rule.
	 */
	private static void setTextDecoration(Node root, Element notion) {
		if (root != null) {
			if (root.getAttributes() != null
					&& root.getAttributes().getNamedItem("text-decoration") != null) {
				notion.setAttribute("text-decoration", root.getAttributes()
						.getNamedItem("text-decoration").getTextContent());
			} else {
				NodeList list = root.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					setTextDecoration(list.item(i), notion);
				}
			}
		}
	}
	
	/**
	 * Builds a notion's global id from the containers current at call time, so it must be called
	 * while that notion's containers are still current. A typed notion, placed by
	 * hierarchieParDefaut, uses the default containers chosen by preambuleCase. An untyped notion
	 * uses the open heading containers. A typed notion with a preambuleCase other than 1 to 3 gets
	 * "".
	 */
	private static String retrieveIdDes(Notion notion) {
		String idDes = "";
		if (notion.getNotion().getAttributes()
				.getNamedItem("type") != null) {
			System.out.println("on est entree");
			if (preambuleCase == 1) {
			idDes = getIdDes(notion, currentPartie,
					currentChapitreNonClasse,
					currentParagrapheNonClasse);

			} else if (preambuleCase == 2) {
				idDes = getIdDes(notion, currentPartie,
						currentChapitre,
						currentParagrapheNonClasse);
			} else if (preambuleCase == 3) {
				idDes = getIdDes(notion, currentPartieNonClasse,
						currentChapitreNonClasse,
						currentParagrapheNonClasse);
			}
		} else {
			idDes = getIdDes(notion, currentPartie,
					currentChapitre, currentParagraphe);
		}
		return idDes;
	}

	/**
	 * Stamps the copy with its output file name and its composite id.
	 */
	private static void setIdentity(Notion notion1, String idDes) {
		notion1.getNotion().setAttribute("fileName",
				getNotionFileName(idDes)); 
		notion1.setId(idDes);
	}
	
	
	/**
	 * Writes one table notion: a desNotDoc copy of the notion gets one tr per fo:table-row child.
	 * It is then added to the notion list and written to its own file.
	 */
	private static void parcoursTable(Node root, Notion notion) {

		NodeList list = root.getChildNodes();
				// The notion is copied into desNotDoc because nodes from desDoc cannot be appended
				// there.
				Notion notion1 = new Notion(duplicateElement(notion.getNotion(),desNotDoc),0);
				String idDes = retrieveIdDes(notion);

				setIdentity(notion1, idDes);

				Element table = desNotDoc.createElement("table");
				int numeroLigne = 0;

				for (int i = 0; i < list.getLength(); i++) {
					if (list.item(i).getNodeName().equals("fo:table-row")) {
						// numeroLigne is post-incremented, so the first row gets 0 and becomes the
						// header row.
						table.appendChild(parcoursLigneTable(
								list.item(i), numeroLigne++, notion));

					}

				}
				notion1.getNotion().appendChild(table);
				listeDesNot.appendChild(notion1.getNotion());
				ecrireLaNotion(notion1);
	}
	

	/**
	 * Row index 0 gives th cells and every other row gives td cells. Cell text comes from
	 * parcoursBlock with isTitle true, so a text cell is not written as a separate notion.
	 * Children that are not fo:table-cell are skipped.
	 */
	private static Element parcoursLigneTable(Node root, int i, Notion notion) {
		Element ligne = desNotDoc.createElement("tr");
		NodeList liste = root.getChildNodes();

		for (int j = 0; j < liste.getLength(); j++) {

			if (liste.item(j).getNodeName().equals("fo:table-cell")) {

				if (i == 0) {
					Element cellule = desNotDoc.createElement("th");
					String s = parcoursBlock(liste.item(j), notion, true, false);
					cellule.setTextContent(s);
					System.out.println(cellule.getTextContent() + " "
							+ cellule.getTextContent() + " " + s);
					ligne.appendChild(cellule);
				} else {
					Element cellule = desNotDoc.createElement("td");
					String s = parcoursBlock(liste.item(j), notion, true, false);
					cellule.setTextContent(s);
					System.out.println(cellule.getTextContent() + " "
							+ cellule.getTextContent() + " " + s);
					ligne.appendChild(cellule);
				}
			}
		}

		return ligne;
	}

	/**
	 * Null-safe wrapper, since the current containers are null before their first heading.
	 */
	private static void setNombreFils(Compose c) {
		if (c != null)
			c.setNombreFils();
	}

	/**
	 * Maps a heading's start-indent to level 1 (partie), 2 (chapitre) or 3 (paragraphe), learning
	 * the thresholds as headings arrive. "0.5in" is split on "in" to give 0.5; a missing attribute
	 * or another unit throws. Trace: 0.5 gives level 1; 1.0 gives level 2 (chapitre 1.0); 1.5
	 * gives level 3; 0.5 again gives level 1. With chapitre 1.0 and paragraphe 1.5, an indent of
	 * 1.2 lowers the paragraphe threshold to 1.2 and gives 3. An indent of 2.0 gives 0.
	 */
	private static int classementHierarchique(Node root) {
		double startIndent = Double.parseDouble(root.getAttributes()
				.getNamedItem("start-indent").getTextContent().split("in")[0]);
		int classeHierarchique = 0;

		if (Double.MAX_VALUE == startIndentPartie) {
			startIndentPartie = startIndent;
			classeHierarchique = 1;
		} else if (startIndent < startIndentPartie) {
			// An indent shallower than the known partie becomes the new partie level, and the old
			// levels shift down, only while some deeper level is still unknown. Once all three are
			// known, partie keeps its threshold.
			if (startIndentParagraphe == Double.MAX_VALUE || startIndentChapitre == Double.MAX_VALUE) {
				permutationIndent(startIndent);
			}
			classeHierarchique = 1;

		} else if (startIndent < startIndentChapitre
				&& startIndentPartie < startIndent) {
			permutationIndentChapitre(startIndent);
			classeHierarchique = 2;

		} else if (startIndent < startIndentParagraphe
				&& startIndentChapitre < startIndent) {
			permutationIndentParagraphe(startIndent);
			classeHierarchique = 3;
		} else if (startIndent == startIndentPartie) {
			classeHierarchique = 1;
		} else if (startIndent == startIndentChapitre) {
			classeHierarchique = 2;
		} else if (startIndentParagraphe == startIndent) {
			classeHierarchique = 3;
		}
		return classeHierarchique;
	}


	/**
	 * Passes li as true, so parcoursBlock wraps the list text in an li element and writes it as a
	 * notion.
	 */
	private static void parcoursElementListe(Node root, Notion notion) {
		Element item = desNotDoc.createElement("li");

		item.setTextContent(parcoursBlock(root, notion, false, true));

	}


	/**
	 * A notion joins the current paragraph if there is one. Under a chapter with no paragraph, a
	 * default paragraph is made current, so later notions join it untyped until the next heading.
	 * With neither, placement falls to hierarchieParDefaut.
	 */
	private static void ajouterNotion(Notion notion) {

		if (currentParagraphe == null) {
			
			if(currentChapitre != null) {
				Paragraphe p = new Paragraphe("titre par defaut",
						desDoc.createElement("paragraphe"));
				p.ajouterNotion(notion);
				currentParagraphe = p;
				currentChapitre.ajouterParagraphe(p);
			}else {
				hierarchieParDefaut(notion);
			}	
		} else {

			currentParagraphe.ajouterNotion(notion);
		}

	}
	/**
	 * Writes one notion as its own document at outputfilepath/<fileName>.xml. The file holds the
	 * notion's attributes and its concatenated text, because duplicateElement copies no child
	 * elements. A later notion with the same fileName overwrites the file. Errors are only
	 * printed, so the conversion goes on.
	 */
	private static void ecrireLaNotion(Notion not) {
		try {
			DocumentBuilderFactory notionFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder notionBuilder = notionFactory.newDocumentBuilder();
			Document notionDoc = notionBuilder.newDocument();
			Element notion = duplicateElement(not.getNotion(),
					notionDoc);
			notionDoc.appendChild(notion);
			
			
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			StringWriter sw = new StringWriter();
			DOMSource source = new DOMSource(notionDoc);
			StreamResult result = new StreamResult(sw);
			transformer.transform(source, result);
			String xmlString = sw.toString();
			String path = outputfilepath
					+ "/" + notion.getAttribute("fileName") + ".xml";
			File filedescript = new File(path);

			try (BufferedWriter writer = new BufferedWriter(new FileWriter(
					filedescript, Charset.forName("UTF-8")))) {
				writer.write(xmlString);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets the paragraph threshold to the given indent.
	 */
	private static void permutationIndentParagraphe(double startIndent) {
		startIndentParagraphe = startIndent;
	}

	/**
	 * The old chapter threshold moves to paragraph, and the new indent becomes the chapter
	 * threshold.
	 */
	private static void permutationIndentChapitre(double startIndent) {
		startIndentParagraphe = startIndentChapitre;
		startIndentChapitre = startIndent;
	}

	/**
	 * Shifts all levels down one: the old partie threshold becomes chapitre, the old chapitre
	 * becomes paragraphe, and the new indent becomes partie.
	 */
	private static void permutationIndent(double startIndent) {
		permutationIndentChapitre(startIndentPartie);
		startIndentPartie = startIndent;
	}

	/**
	 * Appends every leaf's text in document order into texte. It returns all text in texte so far,
	 * not only this subtree's.
	 */
	private static String parcoursLigne(Node root, Element texte) {

		if (root.getChildNodes().getLength() == 0) {
			texte.setTextContent(texte.getTextContent() + root.getTextContent());
		} else {
			NodeList liste = root.getChildNodes();
			for (int h = 0; h < liste.getLength(); h++) {
				parcoursLigne(liste.item(h), texte);
			}
		}
		return texte.getTextContent();
	}

	/**
	 * Builds the content of a notion copy and returns its text. The image branch copies the image
	 * file and adds an img element. The text branch collects text into a span, or an li when li is
	 * true. Only a call with isTitle false adds the copy to listeDesNot and writes its file.
	 * Nested blocks recurse with isTitle true, so their text joins the parent's span.
	 */
	private static String parcoursBlock(Node root, Notion notion,
			boolean isTitle, boolean li) {

		Notion notion1 = new Notion(duplicateElement(notion.getNotion(),
				desNotDoc), 0);
		String idDes = retrieveIdDes(notion);

		setIdentity(notion1, idDes);
		
		// An image is recognized only when the first grandchild is named exactly external-graphic.
		if (root.getFirstChild() != null && root.getFirstChild().getFirstChild() != null
				&& root.getFirstChild().getFirstChild().getNodeName()
						.equals("external-graphic")) {
			Node image = root.getFirstChild().getFirstChild();
			Element img = desNotDoc.createElement("img");
			nombreImage++;
			String source = image.getAttributes().getNamedItem("src")
					.getTextContent();
			System.out.println(source + " \n" + source.split("file:/").length);
			// Keeps what follows "file:/". A second character other than ':' means there is no
			// drive letter, so the leading slash is restored: "file:/home/a.png" gives
			// "/home/a.png", while "file:/C:/a.png" stays "C:/a.png".
			source = source.split("file:/")[1];
			if(source.indexOf(':') != 1){
				source = "/" + source;
			}

			System.out.println(source);
			File file = new File(filepath);
			String target = "";
			String extension = "";
			int i = source.lastIndexOf('.');
			// With no dot after position 0 the extension stays empty and the target name ends in
			// ".".
			if (i > 0) {
				extension = source.substring(i + 1);
				System.out.println(extension);
			}
			target = outputfilepath
					+ "/" + file.getName() + "_files/image"
					+ nombreImage + "." + extension;
			
			try {
				 Path pathSource  = FileSystems.getDefault().getPath(source);
				 Path pathTarget  = FileSystems.getDefault().getPath(target);
				  // The <input>_files directory is created as needed. A copy failure is only
				  // printed, and the img still points at the target path.
				  Files.createDirectories(pathTarget.getParent());
				  Files.copy(pathSource, pathTarget, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			img.setAttribute("src", target);
			// content-height and content-width must be present on the graphic; a missing one makes
			// getNamedItem return null and this line throw.
			img.setAttribute("height", image.getAttributes()
					.getNamedItem("content-height").getTextContent());
			img.setAttribute("width", image.getAttributes()
					.getNamedItem("content-width").getTextContent());
			notion1.getNotion().appendChild(img);
			listeDesNot.appendChild(notion1.getNotion());
			ecrireLaNotion(notion1);
		} else {
			NodeList liste = root.getChildNodes();
			Element texte = desNotDoc.createElement("span");
			if(li){
				texte = desNotDoc.createElement("li");
			}
			texte.setNodeValue("");
			for (int h = 0; h < liste.getLength(); h++) {

				// Only children named exactly inline, fo:block or block add text; other nodes,
				// such as bare text, are skipped.
				if (liste.item(h).getNodeName().equals("inline")) {
					parcoursLigne(liste.item(h), texte);
				}

				else if (liste.item(h).getNodeName().equals("fo:block") || liste.item(h).getNodeName().equals("block")) {
					texte.setTextContent(texte.getTextContent()
							+ parcoursBlock(liste.item(h), notion, true, li));
				}
			}
			notion1.getNotion().appendChild(texte);
			if (!isTitle) {
				listeDesNot.appendChild(notion1.getNotion());
				ecrireLaNotion(notion1);
			}
		}

		// The text of the first child: the span or li text, or empty for an img.
		return notion1.getNotion().getFirstChild().getTextContent();

	}

	/**
	 * Joins the partie, chapitre and paragraphe ids and the notion id with underscores, writing 0
	 * for a missing container. Example: partie 2, no chapitre, paragraphe 3 and notion 5 give
	 * "2_0_3_5".
	 */
	private static String getIdDes(Notion notion, Partie part, Chapitre chap, Paragraphe para) {
		String id = "";
		if(part != null){
			id += "" + part.getId()+ "_";
		}else{
			id += "0_";
		}
		
		if(chap != null){
			id += chap.getId() + "_";
		}else{
			id += "0_";
		}
		if(para != null){
			id+= para.getId() + "_";
		}else{
			id+= "0_";
		}
		id+= notion.getId();
		System.out.println("type notion: " + notion.getNotion().getAttributes().getNamedItem("type") + " id global: " + id);
		return id;
	}
	
	/**
	 * Prefixes the course id, so fileId "c7" and id "1_2_3_4" give "c7_1_2_3_4".
	 */
	private static String getNotionFileName(String idDes){
		if(fileId != null){
			idDes = "" + fileId + "_" + idDes;
		}else{
			idDes += "" + "0_" + idDes;
		}
		return idDes;
	}

	/**
	 * Adds one numbered paragraphe for each fo:static-content or fo:flow child. The title defaults
	 * to "Titre par defaut" unless an fo:title child replaces it.
	 */
	private static void parcoursChapitre(Element chapitre, Element partie,
			Node root, Document desDoc) {
		NodeList list = root.getChildNodes();
		chapitre.setAttribute("title", "Titre par defaut");
		int j = 0;
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if ("fo:title".equals(node.getNodeName())) {
				chapitre.setAttribute("title", node.getTextContent());

			}
			if ("fo:static-content".equals(node.getNodeName())
					|| "fo:flow".equals(node.getNodeName())) {
				j++;
				Element paragraphe = desDoc.createElement("paragraphe");
				paragraphe.setAttribute("id", "" + j);
				parcoursParagraphe(paragraphe, chapitre, partie, node, desDoc);
				chapitre.appendChild(paragraphe);
			}
			if (i == list.getLength() - 1) {
				chapitre.setAttribute("nbreParagraphes", "" + j);
			}

		}
	}

	/**
	 * Shallow copy into another document: attributes are kept, and all children become one text
	 * node of their joined text. Example: <notion a="1"><span>Hi</span></notion> becomes <notion
	 * a="1">Hi</notion>.
	 */
	private static Element duplicateElement(Element e, Document doc) {
		Element element = doc.createElement(e.getNodeName());
		NamedNodeMap attributes = e.getAttributes();
		for (int h = 0; h < attributes.getLength(); h++) {
			element.setAttribute(attributes.item(h).getNodeName(), attributes
					.item(h).getTextContent());
		}
		element.setTextContent(e.getTextContent());
		return element;
	}

	/**
	 * Numbers each fo:block or fo:inline child as a notion twice: id restarts at 1 in each
	 * paragraph, while position counts across the whole run through nombreTotalNotion.
	 */
	private static void parcoursParagraphe(Element paragraphe,
			Element chapitre, Element partie, Node root, Document desDoc) {
		NodeList list = root.getChildNodes();
		paragraphe.setAttribute("title", "Titre par defaut");
		int j = 0;
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);

			if ("fo:title".equals(node.getNodeName())) {
				paragraphe.setAttribute("title", node.getTextContent());

			}
			if ("fo:block".equals(node.getNodeName())
					|| "fo:inline".equals(node.getNodeName())) {
				j++;
				nombreTotalNotion++;
				Element notion = desDoc.createElement("notion");
				notion.setAttribute("id", "" + j);
				notion.setAttribute("position", "" + nombreTotalNotion);

				parcoursNotion(notion, paragraphe, chapitre, partie, node,
						desDoc);
				paragraphe.appendChild(notion);

			}
			if (i == list.getLength() - 1) {
				paragraphe.setAttribute("nbreNotions", "" + j);
			}

		}
	}

	private static void parcoursNotion(Element notion, Element paragraphe,
			Element chapitre, Element partie, Node root, Document desDoc) {

	}
}
