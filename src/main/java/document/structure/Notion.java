package document.structure;

import org.w3c.dom.Element;

public class Notion {
	private Element notion;

	// notion de la description : elle prend la position suivante dans le cours
	public Notion(Element notion) {
		this.notion = notion;
		notion.setAttribute("position", "" + Cours.positionNotions++);
	}

	// copie d'une notion ou titre : sans position
	public Notion(Element notion, int id) {
		this.notion = notion;
		setId("" + id);
	}

	public Element getNotion() {
		return notion;
	}

	public String getId() {
		return notion.getAttribute("id");
	}

	public void setId(String id) {
		notion.setAttribute("id", id);
	}
}
