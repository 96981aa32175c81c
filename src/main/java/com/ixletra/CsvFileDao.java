package com.ixletra;

import com.opencsv.bean.CsvToBean;
import com.opencsv.bean.CsvToBeanBuilder;
import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class CsvFileDao {

	/**
	 * Written verbatim as the first line. It must end with a newline or the first data row joins
	 * it. setHeader replaces it as is.
	 */
	protected String header = "商品ID,在庫状況,仕入先URL,商品編集URL\n";

	public void write(String csvPath, List<ItemStockCsv> beans) {

		try (BufferedWriter bw = Files.newBufferedWriter(Paths.get(csvPath), StandardCharsets.UTF_8);
			 PrintWriter pw = new PrintWriter(bw, true)
		) {
			StatefulBeanToCsv<ItemStockCsv> beanToCsv = new StatefulBeanToCsvBuilder<ItemStockCsv>(pw)
					.build();

			// Appended before the bean rows so the header comes first in the file.
			pw.append(this.header);

			beanToCsv.write(beans);
		} catch (IOException e) {
			// A failure reaches the caller, so no run reports a CSV that was not written.
			throw new UncheckedIOException(e);
		} catch (CsvDataTypeMismatchException e) {
			throw new IllegalStateException(e);
		} catch (CsvRequiredFieldEmptyException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Columns bind by position, so the column order must match the write order. The header line
	 * that write puts first is skipped.
	 */
	public List<ItemStockCsv> read(Reader reader) throws CsvException {
		CsvToBean<ItemStockCsv> csvToBean = new CsvToBeanBuilder<ItemStockCsv>(reader)
				.withType(ItemStockCsv.class)
				.withSkipLines(1)
				.build();

		return csvToBean.parse();
	}


	public void setHeader(String header) {
		this.header = header;
	}
}
