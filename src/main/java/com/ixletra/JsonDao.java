/*
 * Turns an object into JSON text with Jackson and writes such text to a file as UTF-8. Both
 * methods rethrow checked I/O failures as UncheckedIOException.
 */
package com.ixletra;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Settings as JSON text and files. */
public class JsonDao {

	public static String toJson(Object value) {
		try {
			return new ObjectMapper().writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void toJsonFile(String json, String path) {
		try {
			// Creates the file, or replaces what it held.
			Files.writeString(Path.of(path), json, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
