package com.almevan.newDisplayTool;

/**
 * The brand's templates that the list tool fills in its comments, made where missing so the user
 * can write them: the comment ("<brand>.txt") and the size note ("<brand>Size.txt").
 */
public class TemplateHandler {
	private final String brand;

	/** The category levels do not name a template the list tool reads. */
	public TemplateHandler(String brand, String bigCategory, String middleCategory, String smallCategory) {
		this.brand = brand;
	}

	public void createTemplate() {
		if (brand == null || brand.isBlank()) {
			return;
		}
		Config.createTemplateFile(brand + ".txt", "「商品コメント」");
		Config.createTemplateFile(brand + "Size.txt", "「補足説明」");
	}
}
