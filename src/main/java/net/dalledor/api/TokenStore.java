package net.dalledor.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Keeps a client's refresh token in the config folder, in a file of its own.
 */
final class TokenStore {
    private final Path file;

    private TokenStore(Path file) {
        this.file = file;
    }

    static TokenStore forClient(String clientId, Path configFolder) {
        return new TokenStore(configFolder.resolve(".dalledor-" + clientId));
    }

    /** The stored refresh token, or null when there is none. */
    String load() {
        try {
            String token = Files.isRegularFile(file) ? Files.readString(file, StandardCharsets.UTF_8).strip() : "";
            return token.isEmpty() ? null : token;
        } catch (IOException e) {
            return null;
        }
    }

    void save(String refreshToken) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, refreshToken, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void clear() {
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
