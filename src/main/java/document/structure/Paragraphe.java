/*
 * Wraps a paragraph's DOM element, titled at construction, appending notion elements and numbering
 * them; setNombreFils stores the notion count.
 */
package document.structure;

import org.w3c.dom.Element;

public class Paragraphe implements Compose {
	private Element paragraphe;

	public Paragraphe(String title, Element paragraphe) {
		this.paragraphe = paragraphe;
		paragraphe.setAttribute("title", title);
	}

	public Element getParagraphe() {
		return paragraphe;
	}

	public String getId() {
		return paragraphe.getAttribute("id");
	}

	public void ajouterNotion(Notion notion) {
		paragraphe.appendChild(notion.getNotion());
		// The id is the child count after appending, so the fifth notion gets 5; this is separate
		// from its course-wide position.
		notion.setId("" + paragraphe.getChildNodes().getLength());
	}

	public void setNombreFils() {
		paragraphe.setAttribute("nbreNotions", "" + paragraphe.getChildNodes().getLength());
	}
}
