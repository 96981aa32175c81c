package com.demo.selenium_automation;

import org.openqa.selenium.By;

public class FacebookLoginAutomation {

	public static void main(String[] args) {
		// The e-mail and password come from the command line; facebook.url can point the page
		// elsewhere.
		ChromeDriver driver = new ChromeDriver();
		driver.get(System.getProperty("facebook.url", "https://www.facebook.com/login/"));
		driver.findElement(By.id("email")).sendKeys(args[0]);
		driver.findElement(By.id("pass")).sendKeys(args[1]);
		driver.findElement(By.id("loginbutton")).click();
		driver.close();
	}

}
