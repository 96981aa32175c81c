package com.almevan.newDisplayTool;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/** Sets the listing form's 購入期限 (deadline). */
public class DeadlineHandler {
	private final WebDriver driver;

	public DeadlineHandler(WebDriver driver) {
		this.driver = driver;
	}

	/** Takes the date as yyyy/MM/dd; another form is refused. */
	public void selectDeadline(String date) {
		LocalDate.parse(date, DateTimeFormatter.ofPattern("uuuu/MM/dd"));
		WebElement input = driver.findElement(By.xpath("//p[text()='購入期限']/../../..//input"));
		input.clear();
		input.sendKeys(date);
	}
}
