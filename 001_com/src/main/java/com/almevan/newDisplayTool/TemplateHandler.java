package com.almevan.newDisplayTool;

import java.io.File;

import com.almevan.Option;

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
		File comment = new File(Config.TEMPLATE_FOLDER, brand + ".txt");
		if (!comment.exists()) {
			Option.createFile(comment, "「商品コメント」");
		}
		File size = new File(Config.TEMPLATE_FOLDER, brand + "Size.txt");
		if (!size.exists()) {
			Option.createFile(size, "「補足説明」");
		}
	}
}
