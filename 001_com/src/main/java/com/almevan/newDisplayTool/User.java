package com.almevan.newDisplayTool;

import net.dalledor.api.ApiException;
import net.dalledor.api.ApiSession;

/** The tool's user: the ALMEVAN mail the licence is under and the member id read on ALMEVAN. */
public class User {
	private String email = "";
	private String userId;

	public void setEmail(String email) {
		this.email = email;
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
			ApiSession.open(ApiSession.Product.MANAGER, email);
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
