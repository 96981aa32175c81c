package support;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Runs a program's main in its own JVM, in a working folder of the test's, with this JVM's webdriver settings. */
public final class Programs {

    /** The program's output (stdout and stderr) followed by its exit code on the last line. */
    public static String run(Path folder, String mainClass, String... args) throws Exception {
        Process process = start(folder, mainClass, args);
        CompletableFuture<String> output = CompletableFuture.supplyAsync(() -> {
            try {
                return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return e.toString();
            }
        });
        if (!process.waitFor(5, TimeUnit.MINUTES)) {
            process.destroyForcibly().waitFor();
        }
        return output.get() + "\nexit " + process.exitValue();
    }

    /** The program's output up to its first line that holds text; the program is then stopped. */
    public static String runUntil(Path folder, String text, String mainClass, String... args) throws Exception {
        Process process = start(folder, mainClass, args);
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = process.inputReader(StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                if (line.contains(text)) {
                    break;
                }
            }
        } finally {
            process.destroyForcibly().waitFor();
        }
        return output.toString();
    }

    private static Process start(Path folder, String mainClass, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow(),
                "-cp", System.getProperty("java.class.path")));
        System.getProperties().stringPropertyNames().stream().filter(name -> name.startsWith("webdriver."))
                .forEach(name -> command.add("-D" + name + "=" + System.getProperty(name)));
        command.add(mainClass);
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        process.getOutputStream().close();
        return process;
    }
}
