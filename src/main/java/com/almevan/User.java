package com.almevan;

import ListGetter.ListGetter.Dao;

import org.json.JSONArray;

/**
 * The BUYMA user of the tool: the mail and the access code, and the licence for each site.
 */
public class User {
	private String mail = "";
	private String pass = "";

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	/** Whether the licence server's user record for this mail is active and covers the site. */
	public boolean hasListGetLicense(String site) {
		JSONArray users = Dao.selectUserByMail(mail).getDataArray();
		return site != null && users.length() > 0 && "active".equals(users.getJSONObject(0).optString("status"))
				&& users.getJSONObject(0).optString("sites").contains(site);
	}
}
