/*
 * Runs gui.Analyse in a fresh run folder that links the project's webseite folder and uses the
 * driver-bridge program as both the Firefox and the Edge driver, then expects the printed
 * capabilities and the value read back from the entry page.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Programs;

/** Analyse: capabilities and the product-entry page, with the driver stand-in for Firefox and Edge. */
class AnalyseTest {

    @Test
    void entersAProductAndReadsItBack(@TempDir Path folder) throws Exception {
        Path bridge = Path.of("stubs/driver-bridge").toAbsolutePath();
        Path run = Files.createDirectory(folder.resolve("run"));
        Files.createSymbolicLink(run.resolve("webseite"), Path.of("webseite").toAbsolutePath());
        // Linux keeps the backslashes as ordinary characters, so this creates one file named
        // run\lib\geckodriver.exe, matching the Windows-style relative path the program uses.
        Files.createSymbolicLink(folder.resolve("run\\lib\\geckodriver.exe"), bridge);
        System.setProperty("webdriver.edge.driver", bridge.toString());
        String output = Programs.run(run, "gui.Analyse");
        assertTrue(output.contains("browserName : chrome") && output.contains("el: 1234"), output);
    }
}
