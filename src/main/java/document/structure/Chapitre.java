/*
 * Wraps a chapter's DOM element, titled at construction, appending and numbering paragraph
 * elements; setNombreFils then stores the child count.
 */
package document.structure;

import org.w3c.dom.Element;

public class Chapitre implements Compose {
	private Element chapitre;

	public Chapitre(String title, Element chapitre) {
		this.chapitre = chapitre;
		chapitre.setAttribute("title", title);
	}

	public Element getChapitre() {
		return chapitre;
	}

	public String getId() {
		return chapitre.getAttribute("id");
	}

	public void ajouterParagraphe(Paragraphe paragraphe) {
		chapitre.appendChild(paragraphe.getParagraphe());
		// The count is read after appending, so it is the new child's 1-based position: a third
		// paragraph gets id 3.
		paragraphe.getParagraphe().setAttribute("id", "" + chapitre.getChildNodes().getLength());
	}

	public void setNombreFils() {
		chapitre.setAttribute("nbreParagraphes", "" + chapitre.getChildNodes().getLength());
	}
}
