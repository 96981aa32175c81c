/*
 * Runs the GameBuSK add-on's script lines in the standin.SkriptHost program and the Test2 main
 * class, each as a child process through Programs.run, then checks their printed output, the
 * search queries that GoogleSite recorded and the config file written beside the plug-in. Both
 * tests reach the driver through a symbolic link to the path in the webdriver.chrome.driver
 * property, placed under the folder each program reads its driver from. StandInServer is started
 * once, before either test.
 */
package com.lanrevio.GameBuSK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GoogleSite;
import standin.StandInServer;
import support.Programs;

/** GameBuSK: the add-on in the stand-in Skript host, and Test2, against the stand-in google.com. */
class GameBuSKTest {

    /**
     * Read when the class loads; if the webdriver.chrome.driver property is unset, Path.of
     * receives null and throws, so the class fails to initialise and neither test runs.
     */
    static final Path DRIVER = Path.of(System.getProperty("webdriver.chrome.driver"));

    @BeforeAll
    static void site() throws Exception {
        StandInServer.start();
    }

    @Test
    void scriptLinesDriveANamedBrowser(@TempDir Path folder) throws Exception {
        // as a server owner does: Debian's driver where onEnable looks, beside the plug-in
        Path drivers = Files.createDirectories(Path.of("target/classes/GameBuSK/dependencies/chromedriver"));
        // The folder under target/classes outlives each run, so a link left by an earlier run is
        // removed first; createSymbolicLink throws FileAlreadyExistsException when the name is
        // taken.
        Files.deleteIfExists(drivers.resolve("chromedriver"));
        Files.createSymbolicLink(drivers.resolve("chromedriver"), DRIVER);
        // The second open and the second close of the same name are meant to fail, and the last
        // line is not a statement, so the output should hold two SEVERE lines and one parse error,
        // with the other lines printing their values in between.
        Path script = Files.write(folder.resolve("test.sk"), List.of(
                "open chrome browser named \"T\"",
                "go to \"https://www.google.com/\" in browser named \"T\"",
                "send \"abc\" to element found by name \"q\" in browser named \"T\"",
                "click element found using name with parameter \"btnK\" in browser named \"T\"",
                "set browser named \"T\"'s url to \"https://www.google.com/search?q=def\"",
                "open chrome named \"T\"",
                "all browsers",
                "browser named \"T\"'s type",
                "chrome is browsertype",
                "yaw of location(0, 64, 0, -90, 100)",
                "location(0, 64, 0, 725, -100)'s fixed pitch",
                "close browser named \"T\"",
                "close browser named \"T\"",
                "open the pod bay doors"));
        String output = Programs.run(folder, "standin.SkriptHost", script.toString());
        // The text block must appear in one piece: the name from all browsers, the type, the
        // comparison, yaw -90 reported as 270 (-90 + 360), and pitch -100 reported as -90, the
        // lowest pitch kept.
        assertTrue(output.contains("""
                [SEVERE]: A browser named T is already open.
                T
                chrome
                true
                270
                -90
                [SEVERE]: The browser browser named T does not exist"""), output);
        assertTrue(output.contains("Can't understand this line: open the pod bay doors"), output);
        // Only the two newest recorded queries are compared, since earlier runs may have added
        // others: abc comes from the typed text and def from the URL set directly.
        assertEquals(List.of("abc", "def"), GoogleSite.QUERIES.subList(GoogleSite.QUERIES.size() - 2, GoogleSite.QUERIES.size()));
        assertTrue(Files.readString(Path.of("target/classes/GameBuSK/config.yml")).contains("operating system: Linux"));
    }

    @Test
    void test2OpensTheSearchFieldFromItsWindowsDriverPath(@TempDir Path folder) throws Exception {
        // The Windows-style path resolves under the temp folder, where C: is just an ordinary
        // directory name, so Test2 run from that folder finds its driver at the relative path it
        // uses.
        Path drivers = Files.createDirectories(folder.resolve("C:/Users/Administrator/Desktop/Server/RPG/plugins/GameBuSK/dependencies/chromedriver"));
        Files.createSymbolicLink(drivers.resolve("chromedriver.exe"), DRIVER);
        String output = Programs.run(folder, "com.lanrevio.GameBuSK.test.Test2");
        // Passes when the output holds both the map of open browsers and the printed locator for
        // the q field.
        assertTrue(output.contains("{Test=Test (chrome)}") && output.contains("-> name: q]"), output);
    }
}
