package com.almevan.newDisplayTool;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/** Sets the listing form's 購入期限 (deadline): a day from tomorrow up to 89 days ahead. */
public class DeadlineHandler {
	private final WebDriver driver;

	public DeadlineHandler(WebDriver driver) {
		this.driver = driver;
	}

	/** Takes the date as yyyy/MM/dd; another form or day is refused. */
	public void selectDeadline(String date) {
		LocalDate deadline = LocalDate.parse(date, DateTimeFormatter.ofPattern("uuuu/MM/dd"));
		long days = ChronoUnit.DAYS.between(LocalDate.now(), deadline);
		if (days < 1 || days > 89) {
			throw new IllegalArgumentException("購入期限 " + date + " は明日から89日以内ではありません。");
		}
		WebElement input = driver.findElement(By.xpath("//p[text()='購入期限']/../../..//input"));
		input.clear();
		input.sendKeys(date);
	}
}
