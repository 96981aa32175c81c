package com.almevan.item;

/**
 * A place from the listing sheet, "海外|国内:area:country:local" (for example
 * "海外:ヨーロッパ:イギリス:選択なし" or "国内:和歌山県::"); an empty part is null.
 */
public class Country {
	private final boolean overSee;
	private final String area;
	private final String country;
	private final String local;

	public Country(String place) {
		String[] parts = (place == null ? "" : place).split(":", -1);
		overSee = parts[0].trim().equals("海外");
		area = part(parts, 1);
		country = part(parts, 2);
		local = part(parts, 3);
	}

	private static String part(String[] parts, int index) {
		return index < parts.length && !parts[index].trim().isEmpty() ? parts[index].trim() : null;
	}

	public boolean isOverSee() {
		return overSee;
	}

	public String getArea() {
		return area;
	}

	public String getCountry() {
		return country;
	}

	public String getLocal() {
		return local;
	}
}
