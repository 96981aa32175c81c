package com.almevan;

import ListGetter.ListGetter.Config;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The user's stored information and the templates folder.
 */
public class Option {
	public static final String TEMPLATE_FOLDER = Config.TEMPLATE_FOLDER;
	private static User user = new User();

	/** Takes the mail whose access code was saved last (config/&lt;mail&gt;). */
	public static void readUserInfo() {
		File[] saved = new File(Config.CONFIG_FOLDER).listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isFile() && f.getName().contains("@");
			}
		});
		File newest = null;
		for (int i = 0; saved != null && i < saved.length; i++) {
			if (newest == null || saved[i].lastModified() > newest.lastModified()) {
				newest = saved[i];
			}
		}
		if (newest != null) {
			user.setMail(newest.getName());
		}
	}

	public static User getUser() {
		return user;
	}

	/** Creates the file with that text, and its folder. */
	public static void createFile(File file, String text) {
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text.getBytes(System.getProperty("file.encoding", "UTF-8")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
