package com.almevan.newDisplayTool;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

/** Reads and writes listing sheets: a header row, then one item a row in columns A to Y. */
public class CsvLoader {

	static final String[] HEADER = { "＊フォルダ名", "＊商品名", "＊ブランド", "モデル・ライン", "＊カテゴリ", "＊商品コメント", "＊サイズ補足", "購入期限",
			"仕入れ先URL", "＊買付け地", "ショップ名", "＊発送地", "仕入先保存", "＊色の系統", "＊サイズ展開", "シーズン", "タグ", "テーマ", "＊価格", "参考価格",
			"＊配送方法ID", "＊数量", "型番：メモ", "関税負担", "メモ" };

	/** The sheet's items (a UTF-8 byte order mark is skipped; empty cells give ""). */
	public static List<CsvItem> load(File file) throws Exception {
		List<CsvItem> items = new ArrayList<>();
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			reader.mark(1);
			if (reader.read() != '\uFEFF') {
				reader.reset();
			}
			CSVReader csv = new CSVReader(reader);
			if (csv.readNext() == null) {
				throw new IOException("The sheet has no header row: " + file);
			}
			for (String[] row; (row = csv.readNext()) != null;) {
				if (row.length > 1 || !row[0].isBlank()) {
					CsvItem item = new CsvItem();
					item.setFields(row);
					items.add(item);
				}
			}
		}
		return items;
	}

	/** Writes the items as a sheet that load reads again. */
	public static void save(File file, List<CsvItem> items) {
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8); CSVWriter csv = new CSVWriter(writer)) {
			csv.writeNext(HEADER);
			for (CsvItem item : items) {
				csv.writeNext(item.toFields());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
