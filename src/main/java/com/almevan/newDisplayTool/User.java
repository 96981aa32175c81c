package com.almevan.newDisplayTool;

import java.util.function.Consumer;

import net.dalledor.api.ApiException;
import net.dalledor.api.ApiSession;

/** The tool's user: the ALMEVAN mail the licence is under and the member id read on ALMEVAN. */
public class User {
	private String email = "";
	private String password = "";
	private String userId;
	private int display;

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	/** The ALMEVAN access code. */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The product's licence for the mail: opens its session on this thread, and the user may list
	 * (getDisplay 1); a refusal is thrown.
	 */
	public void load(ApiSession.Product product, Consumer<String> notice) {
		ApiSession.open(product, email, notice);
		display = 1;
	}

	/** 1 when the user may list, 0 before the licence is checked. */
	public int getDisplay() {
		return display;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The stock manager licence: opens the MANAGER session on this thread. False when there is no
	 * licence for the mail; other failures are thrown.
	 */
	public boolean hasStockManager() {
		try {
			load(ApiSession.Product.MANAGER, System.out::println);
			return true;
		} catch (ApiException e) {
			if (e.result() == ApiException.Result.LICENCE_INACTIVE || e.result() == ApiException.Result.NOT_FOUND) {
				System.err.println(e.getMessage());
				return false;
			}
			throw e;
		}
	}
}
