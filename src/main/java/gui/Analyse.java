/*
 * Drives two browsers through Selenium, callable from main or as a JUnit before-all hook: Firefox
 * starts with a fresh profile and a fixed binary and prints its capabilities, then Edge fills and
 * submits a local product form and prints a table cell.
 */
package gui;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.firefox.FirefoxProfile;

public class Analyse {

    public static void main(String[] args) {
        setUpOnce();
    }
    @BeforeAll
    public static void setUpOnce() {
        //Pfad zum Ordner
        File folder = new File("");
        // An empty File path resolves to the working directory, so the driver and page paths
        // depend on where the program is launched.
        System.out.println(folder.getAbsolutePath());
        //pfad zu der datei
        System.setProperty("webdriver.gecko.driver", folder.getAbsolutePath() + "\\lib\\geckodriver.exe");
        FirefoxProfile pr=new FirefoxProfile();
        FirefoxOptions opt = new FirefoxOptions();
        opt.setProfile(pr);

        File firefox= new File("C:\\Program Files\\Mozilla Firefox\\firefox.exe");
        // Only prints whether the binary exists; a missing file is not caught here.
        System.out.println("firefox: "+firefox.exists());
        opt.setBinary("C:\\Program Files\\Mozilla Firefox\\firefox.exe");
        FirefoxDriver driver = new FirefoxDriver(opt);
        
        //ausgeben der Fähigkeiten des FirefoxDriver
        driver.getCapabilities().asMap().forEach((k,v) -> System.out.println(k +" : "+v));

    	WebDriver webDriverEdge = new EdgeDriver();
    	
		Path pathWebsite = FileSystems.getDefault().getPath(""); 
		String partURL = pathWebsite.toAbsolutePath().toString();
		// The page path is the working directory plus a relative folder, so the same launch
		// location rule applies.
		webDriverEdge.get("file:///" + partURL + "/webseite/produkteingabe.html");
		WebElement el;
		el=webDriverEdge.findElement(By.id("name"));
		el.clear();
		el.sendKeys("1234");
		el=webDriverEdge.findElement(By.id("preis"));
		el.clear();
		el.sendKeys("1234");
		el=webDriverEdge.findElement(By.id("uebernehmen"));
		el.click();
		// Reads the second cell of the first body row of the first matching table, after the
		// submit click.
		el=webDriverEdge.findElement(By.xpath("//*//table/tbody/tr[1]/td[2]"));
		System.out.println("el: "+el.getText());
		// Both browsers and their drivers end with the run.
		driver.quit();
		webDriverEdge.quit();
    }
}
