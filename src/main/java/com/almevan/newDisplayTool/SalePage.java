package com.almevan.newDisplayTool;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.NoAlertPresentException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebElement;

import com.almevan.Almevan;

/**
 * A page of ALMEVAN's listing form, over the member's logged-in browser: the helpers the form's
 * panels are filled with, and the listing states an item goes through.
 */
public abstract class SalePage extends Almevan {
	private static final long serialVersionUID = 1L;

	/** Not ready is 0; these states never are. */
	public static final int INVALID = 1;
	public static final int WAIT = 2;
	public static final int SALEING = 3;
	public static final int SALE_SUCCESS = 4;
	public static final int DRAFT_SUCCESS = 5;
	public static final int LIMIT_ERROR = 6;
	public static final int SALE_ERROR = 7;
	public static final int DRAFT_ERROR = 8;
	public static final int DUPLICATION_ERROR = 9;

	private final transient Log log = new Log();

	/** Uploads the item folder's images. */
	public abstract void uploadImag(File itemFolder);

	/** The title's length as ALMEVAN counts it (a full-width character counts 2). */
	public static int getSize(String text) {
		return CsvItemValidation.getShiftJsLength(text);
	}

	public Log getLog() {
		return log;
	}

	/** The short pause that lets the page follow each step. */
	public void interval() {
		sleep(300);
	}

	public void inputText(By by, String text) {
		WebElement element = driver.findElement(by);
		element.clear();
		element.sendKeys(text);
	}

	public List<WebElement> findElementsByConteinText(String text) {
		return driver.findElements(By.xpath("//*[contains(text(),'" + text + "')]"));
	}

	public void uploadImg(By fileInput, String path) {
		driver.findElement(fileInput).sendKeys(new File(path).getAbsolutePath());
	}

	/** The folder's images the form takes (JPEG, GIF, PNG), in the order of their names. */
	public List<File> selectImgs(File folder) {
		File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|gif|png)"));
		if (files == null) {
			throw new IllegalStateException("Cannot read " + folder);
		}
		Arrays.sort(files);
		return Arrays.asList(files);
	}

	public void takeScreenShot(File file) {
		try {
			file.getParentFile().mkdirs();
			Files.copy(((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public JavascriptExecutor getJavascriptExecutor() {
		return (JavascriptExecutor) driver;
	}

	/** Keeps the page's alert and confirm boxes from stopping the run. */
	public void disableAlart() {
		getJavascriptExecutor().executeScript("window.alert = function() {}; window.confirm = function() { return true; };");
	}

	/** Removes the page's frames, such as overlays that catch clicks. */
	public void deleteAllIFrame() {
		getJavascriptExecutor().executeScript("document.querySelectorAll('iframe').forEach(function(frame) { frame.remove(); });");
	}

	/** Accepts an open alert box, if there is one. */
	public void closeAlert() {
		try {
			driver.switchTo().alert().accept();
		} catch (NoAlertPresentException e) {
			// none open
		}
	}
}
