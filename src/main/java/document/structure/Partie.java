/*
 * Wraps a part's DOM element, titled at construction, appending and numbering chapter elements;
 * setNombreFils stores the chapter count.
 */
package document.structure;

import org.w3c.dom.Element;

public class Partie implements Compose {
	private Element partie;

	public Partie(String title, Element partie) {
		this.partie = partie;
		partie.setAttribute("title", title);
	}

	public Element getPartie() {
		return partie;
	}

	public String getId() {
		return partie.getAttribute("id");
	}

	public void ajouterChapitre(Chapitre chapitre) {
		partie.appendChild(chapitre.getChapitre());
		// The chapter's id is its 1-based place among the part's children, counted after the
		// append.
		chapitre.getChapitre().setAttribute("id", "" + partie.getChildNodes().getLength());
	}

	public void setNombreFils() {
		partie.setAttribute("nbreChapitres", "" + partie.getChildNodes().getLength());
	}
}
