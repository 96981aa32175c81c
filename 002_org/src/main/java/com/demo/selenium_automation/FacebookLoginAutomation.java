package com.demo.selenium_automation;

public class FacebookLoginAutomation {

	public static void main(String[] args) {
		// main always throws this Error as its first statement, so running the program never gets
		// past this line.
		throw new Error("Unresolved compilation problems: \n\tSyntax error on token \")\", delete this token\n\tThe method sendKeys(String) is undefined for the type Object\n\tThe method sendKeys(String) is undefined for the type Object\n\tThe method click() is undefined for the type Object\n\tThe method close() is undefined for the type ChromeDriver\n");
	}

}
