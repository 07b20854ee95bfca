/*
 * Wraps the course root element, titled with the given name, appending and numbering part
 * elements; setNombreFils stores their count.
 */
package document.structure;

import org.w3c.dom.Element;

public class Cours implements Compose {
	/**
	 * Notion's one-argument constructor reads then increments this counter, so positions run 1, 2,
	 * 3 across the whole course; being static, it is shared by every course in the JVM.
	 */
	public static int positionNotions = 1; // position de la prochaine notion dans le cours
	private Element cours;
	private String name;

	public Cours(Element cours, String name) {
		this.cours = cours;
		this.name = name;
		cours.setAttribute("title", name);
	}

	public Element getCours() {
		return cours;
	}

	public String getName() {
		return name;
	}

	public void ajouterPartie(Partie partie) {
		cours.appendChild(partie.getPartie());
		partie.getPartie().setAttribute("id", "" + cours.getChildNodes().getLength());
	}

	public void setNombreFils() {
		cours.setAttribute("nbreParties", "" + cours.getChildNodes().getLength());
	}
}
