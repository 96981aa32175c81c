/*
 * Runs Main2 against the server that StandInServer starts. The first test runs it twice in one
 * temporary folder, so the second pass sees the pictures the first one saved. The first pass must
 * report three catches and save a non-empty picture file. The second pass must report nothing new,
 * and the folder must still hold exactly three files. A separate run with a wrong password must
 * report that the login failed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;
import support.Programs;

/** Main2, the Moodle front-page picture saver against the stand-in newsdo.vsu.by. */
class Main2Test {

    @BeforeAll
    static void site() throws Exception {
        // Started once for the class, before either test launches Main2 as a separate program.
        StandInServer.start();
    }

    @Test
    void savesEachNewPictureOnceAndSkipsDuplicates(@TempDir Path folder) throws Exception {
        // "0" sets no time limit: the first pass ends in the sleep before the next one.
        String first = Programs.runUntil(folder, "Sleeping for", "Main2", "ivanov", "kotik2024", "0");
        assertTrue(first.contains("Поймано 3 покемона") && first.contains("Sleeping for"), first);
        assertTrue(Files.size(folder.resolve("Анна Петрова.jpeg")) > 0);
        // Uses the same folder as the first run, so the files already saved there are what this
        // pass must recognise as old.
        String second = Programs.runUntil(folder, "Sleeping for", "Main2", "ivanov", "kotik2024", "0");
        assertTrue(second.contains("Новых покемонов не обнаружено"), second);
        try (var files = Files.list(folder)) {
            // Three files after two passes shows the second pass added nothing.
            assertEquals(3, files.count());
        }
    }

    @Test
    void wrongPasswordGetsNoSession(@TempDir Path folder) throws Exception {
        String output = Programs.run(folder, "Main2", "ivanov", "wrong", "0");
        assertTrue(output.contains("Логин не удался"), output);
    }
}
