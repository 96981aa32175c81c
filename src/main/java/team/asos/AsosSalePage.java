package team.asos;

import java.util.ArrayList;
import java.util.List;

import com.almevan.newDisplayTool.SalePage2018;

/** The listing form for ASOS items, whose stock lists a colour's sold-out sizes on one line. */
public class AsosSalePage extends SalePage2018 {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes AsosItemPage's stock ("2\nBlack,UK8,UK10": the amount, then a colour and its sold-out
	 * sizes, if any) as the amount and one "colour,size" line per sold-out size, which the form
	 * sets out of stock.
	 */
	@Override
	public void writeStock(List<String> amounts) {
		List<String> lines = new ArrayList<>(amounts.subList(0, Math.min(1, amounts.size())));
		for (String soldOut : amounts.subList(lines.size(), amounts.size())) {
			String[] values = soldOut.split(",");
			for (int i = 1; i < values.length; i++) {
				lines.add(values[0] + "," + values[i]);
			}
		}
		super.writeStock(lines);
	}
}
