package document.structure;

// un element de la structure du cours qui contient des fils (cours, partie, chapitre, paragraphe)
public interface Compose {

	// ecrit le nombre de fils dans l'attribut de l'element
	void setNombreFils();
}
