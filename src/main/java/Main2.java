/*
 * Logs into a web site with a login and password, then repeatedly polls its front page and saves
 * each listed user's profile picture as a JPEG in the working directory. `login` fetches the login
 * form, posts the credentials with the form's token, and stores the returned session cookies in
 * the static `cookie`; every later request sends that cookie, so `login` must run first. Each pass
 * parses the page with jsoup, requests the "f1" variant of each picture, and asks
 * `resolveFileName` for a free name or `null` for an exact duplicate. Passes repeat after a random
 * 1–4 minute sleep until an optional time limit is reached or any exception ends the loop.
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Main2 {
    static final String BASE = "https://newsdo.vsu.by/";
    static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/140.0.0.0 Safari/537.36";
    /**
     * Session cookie header shared by all requests; stays `null` until `login` succeeds and is
     * then passed to every `httpGet` and `fetchImage`.
     */
    static String cookie = null;
    /**
     * `-1` means no time limit; the loop only checks the limit when this is zero or more.
     */
    static long endTime = -1;
    public static void main(String[] args) throws Exception {
        // Without exactly three arguments, reads three whitespace-separated tokens from standard
        // input instead, in the order login, password, time.
        if (args.length != 3) {
            System.out.println("args: login password time");
            Scanner scanner = new Scanner(System.in);
            args = new String[]{scanner.next(), scanner.next(), scanner.next()};
        }
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        long initTime = System.currentTimeMillis();
        int counter = 0;

        String username = args[0];
        String password = args[1];

        // Must come before the loop: it throws if no session cookie is returned, and it fills
        // `cookie`, which every later request sends.
        login(username, password);
        // "0" leaves endTime at -1: no time limit. Any other value must parse as an int, or a
        // NumberFormatException leaves main before the loop's catch.
        if (!args[2].equals("0")) {
            endTime = Integer.parseInt(args[2]) * 60L;
            System.out.printf("Программа отключится через %d минут", endTime);
        }

        try {
            while (true) {
                // Получаем главную страницу
                String html = httpGet(BASE, cookie, "text/html");
                // Документ с нужным base для нормальных относительных URL
                Document doc = Jsoup.parse(html, BASE);

                // Number of pictures saved in this pass; reset at the start of each page fetch.
                int k = 0;
                for (Element card : doc.select(".card-text")) {
                    for (Element user : card.select(".user")) {
                        Element a = user.selectFirst("a");
                        Element img = user.selectFirst("img.userpicture");
                        // Users without a link or a picture are skipped, since the link gives the
                        // name and the picture gives the URL.
                        if (a == null || img == null) continue;

                        String rawName = a.text();                // может содержать переносы/невидимые символы
                        String baseName = sanitizeFileName(rawName); // оставляет пробелы, но зачищает спецсимволы
                        String src = img.attr("src");
                        if (src.isEmpty()) continue;

                        // f2 -> f1
                        String srcF1 = src.replace("f2", "f1");

                        // на страницах бывают абсолютные и относительные ссылки
                        if (!srcF1.startsWith("http")) {
                            // `BASE` already ends with a slash, so a leading one is dropped:
                            // "/pix/a.jpg" becomes `BASE` + "pix/a.jpg".
                            if (srcF1.startsWith("/")) srcF1 = BASE + srcF1.substring(1);
                            else srcF1 = BASE + srcF1;
                        }

                        // скачиваем
                        byte[] imageBytes;
                        try {
                            // A failed download only skips this user; the rest of the page is
                            // still processed.
                            imageBytes = fetchImage(srcF1, cookie);
                        } catch (IOException e) {
                            System.out.println( "err downloading " + srcF1 + ": " + e.getMessage());
                            continue;
                        }
                        // `fetchImage` returns `null` for any non-200 response, so those users are
                        // skipped too.
                        if (imageBytes == null || imageBytes.length == 0) continue;

                        // Returns `null` when a file with the same base name already holds
                        // identical bytes, so repeated passes do not save copies.
                        String fileName = resolveFileName(baseName, imageBytes);
                        if (fileName == null) {
                            continue; // точный дубликат
                        }

                        saveImage(imageBytes, fileName);
                        k++;
                        System.out.println("Новый покемон! - " + srcF1);
                        System.out.println(rawName + " -> " + fileName);

                    }
                }
                // Called before `counter += k` because `printSummary` adds `k` to `counter` itself
                // for the running total.
                printSummary(k, counter);
                counter += k;
                // Whole minutes since start, rounded down by integer division.
                long workMin = ((System.currentTimeMillis() - initTime) / 1000 / 60);
                System.out.println("Программа работает: " + workMin + " минут");
                // Checked only after a full pass, so the program can run up to one extra pass plus
                // sleep past the limit.
                if (endTime >= 0 && workMin > endTime) {
                    System.out.println("ограничение по времени");
                    return;
                }
                // Remainder 0–3 plus 1 gives 1–4 minutes in milliseconds; e.g. `nextInt` 10 gives
                // 10 % 4 = 2, so 3 minutes, 180000 ms.
                int time = 60000 * (Math.abs(random.nextInt()) % 4 + 1);
                System.out.println("Sleeping for "+ time / 60000 + " minutes");
                Thread.sleep(time);
            }
        } catch (Exception ex) {
            // Any exception from the loop, including a failed page fetch or an interrupted sleep,
            // ends the program here.
            System.out.println("err: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Runs the form login in three requests: GET the form for cookies and token, POST the
     * credentials without following the redirect, then GET the redirect target to check the
     * result.
     */
    static void login(String username, String password) throws IOException {
        // 1) GET login page to collect initial cookies
        HttpURLConnection get1 = (HttpURLConnection) new URL("https://newsdo.vsu.by/login/index.php").openConnection();
        get1.setRequestProperty("User-Agent", USER_AGENT);
        get1.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        get1.setRequestProperty("Accept-Language", "ru-RU,ru;q=0.9,en;q=0.8");
        // Redirects are not followed, so the `Set-Cookie` headers read next belong to this
        // response.
        get1.setInstanceFollowRedirects(false);

        // Reading header fields sends the request; the body is then read from the same connection.
        String startCookie = collectCookies(get1);
        // read body to parse token
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(get1.getInputStream(), "UTF-8"))) {
            String line; while ((line = br.readLine()) != null) sb.append(line).append('\n');
        }
        get1.disconnect();

        Document loginDoc = Jsoup.parse(sb.toString(), "https://newsdo.vsu.by/login/index.php");
        // The form's hidden token has to be sent back with the POST; without it the server will
        // not accept the login.
        Element tokenInput = loginDoc.selectFirst("input[name=logintoken]");
        if (tokenInput == null) throw new IOException("logintoken не найден — проверь, что отдаётся форма логина");
        String logintoken = tokenInput.attr("value");

        // Only prints whether a cookie exists, never its value.
        System.out.println("startCookie = " + (startCookie != null ? "***" : null));
        System.out.println("logintoken  = " + logintoken);

        // 2) POST login (do NOT follow redirect) — we want to capture new cookies set in this response
        String postData = "anchor=" +
                "&logintoken=" + URLEncoder.encode(logintoken, "UTF-8") +
                "&username=" + URLEncoder.encode(username, "UTF-8") +
                "&password=" + URLEncoder.encode(password, "UTF-8");

        HttpURLConnection post = (HttpURLConnection) new URL("https://newsdo.vsu.by/login/index.php").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setInstanceFollowRedirects(false);
        post.setRequestProperty("User-Agent", USER_AGENT);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        post.setRequestProperty("Accept-Language", "ru-RU,ru;q=0.9,en;q=0.8");
        post.setRequestProperty("Origin", "https://newsdo.vsu.by");
        post.setRequestProperty("Referer", "https://newsdo.vsu.by/login/index.php");
        post.setRequestProperty("Upgrade-Insecure-Requests", "1");
        // Sends the cookies from the form page so the token matches that session.
        if (startCookie != null) post.setRequestProperty("Cookie", startCookie);

        try (OutputStream os = post.getOutputStream()) {
            os.write(postData.getBytes("UTF-8"));
        }

        // 3) Read response code + headers (but NOT body) — the new session comes in Set-Cookie
        int code = post.getResponseCode(); // this triggers sending request
        String location = post.getHeaderField("Location"); // maybe null
        String newCookie = collectCookies(post);           // Set-Cookie headers (if any)
        post.disconnect();

        System.out.println("POST /login -> " + code + " Location=" + location + " newCookie=" + (newCookie != null ? "***" : null));

        // A response without new cookies is treated as a failed login and stops the program before
        // polling starts.
        if (newCookie == null) {
            // No new session cookie — login failed
            throw new IOException("Логин не удался: сервер не отдал новую MoodleSession (код " + code + ")");
        }

        // 4) Use the cookie from the POST response to fetch a page and verify
        cookie = newCookie; // we'll use this for subsequent requests
        // Falls back to `BASE` when the POST response has no `Location` header.
        String redirectUrl = (location != null) ? location : "https://newsdo.vsu.by/";
        // 5) Fetch the redirect target while sending the cookie (this will read body to check content)
        String html = httpGet(redirectUrl, cookie, "text/html");
        // Quick heuristic to verify we are logged in:
        if (html.contains("login/index.php") && !html.contains("logout")) {
            // If page still looks like login page — maybe we failed
            System.out.println("Внимание: после редиректа всё ещё похоже на страницу логина — возможно, неверный логин/пароль.");
        } else {
            // Reached whenever the page contains "logout" or lacks the login path; the warning
            // branch above only prints and does not throw.
            System.out.println("Логин успешен, cookie=" + (cookie != null ? "***" : null));
        }
    }

    // collect and merge Set-Cookie headers (returns single Cookie header or null)
    static String collectCookies(HttpURLConnection conn) {
        // Returns `null` when the response sets no cookies, which the callers treat as no session.
        List<String> values = conn.getHeaderFields().get("Set-Cookie");
        if (values == null) return null;
        LinkedHashMap<String,String> jar = new LinkedHashMap<>();
        for (String header : values) {
            // header example: "MoodleSession=abc...; path=/; HttpOnly"
            // split on comma only when it introduces new cookie
            for (String piece : header.split(",(?=\\s*[A-Za-z0-9_\\-]+=)")) {
                String[] parts = piece.split(";");
                if (parts.length==0) continue;
                String kv = parts[0].trim(); // MoodleSession=...
                int eq = kv.indexOf('=');
                // Pieces without a name before `=` are ignored, as are attributes after the first
                // `;`.
                if (eq>0) {
                    String name = kv.substring(0,eq).trim();
                    String value = kv.substring(eq+1).trim();
                    // Later headers override earlier ones with the same name; an empty value or
                    // "deleted" removes the cookie instead.
                    if (value.equalsIgnoreCase("deleted") || value.isEmpty()) jar.remove(name);
                    else jar.put(name, value);
                }
            }
        }
        // A jar emptied by removals also yields `null`, the same as no headers.
        if (jar.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String,String> e : jar.entrySet()) {
            // Joins pairs in insertion order as one header value, e.g. "a=1; b=2".
            if (sb.length()>0) sb.append("; ");
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    // GET that throws IOException and returns body (reads body)
    static String httpGet(String url, String cookie, String accept) throws IOException {
        HttpURLConnection conn = open(url, cookie, accept);
        int code = conn.getResponseCode();
        // Any status other than 200, including a redirect that is not followed, becomes an
        // `IOException` that ends the polling loop.
        if (code != 200) { conn.disconnect(); throw new IOException("HTTP " + code + " for " + url); }
        StringBuilder sb = new StringBuilder();
        // Lines are rejoined with "\n", so original line endings are not kept; the parsers here do
        // not depend on them.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
            String line; while ((line = br.readLine()) != null) sb.append(line).append('\n');
        }
        conn.disconnect();
        return sb.toString();
    }

    static HttpURLConnection open(String url, String cookie, String accept) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("User-Agent", USER_AGENT);
        conn.setRequestProperty("Accept", accept);
        conn.setRequestProperty("Accept-Language", "ru-RU,ru;q=0.9,en;q=0.8");
        if (cookie != null) conn.setRequestProperty("Cookie", cookie);
        // Limits each request to 15 s for connecting and 30 s between reads, so a stalled server
        // raises an exception instead of hanging a pass.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn;
    }

    static void printSummary(int k, int counter) {
        // Picks the Russian word form by count: one form for 1, another for 2–4, and a third for 0
        // and for 5 or more.
        if (k==0) System.out.print("Новых покемонов не обнаружено \uD83D\uDE44");
        else if (k==1) System.out.print("Пойман один покемон");
        else if (k<5)  System.out.print("Поймано " + k + " покемона");
        else System.out.print("Поймано "+ k +" покемонов");
        System.out.println(" .. " + ((System.currentTimeMillis() / 1000 / 60/60  + 3) % 24) + ":"+((System.currentTimeMillis()/ 1000 / 60 )%60) +
                ":" + System.currentTimeMillis() / 1000 % 60);
        // Total is `counter + k` because the caller adds `k` to `counter` only after this call.
        if (counter + k == 1) System.out.println("Всего пойман 1 покемон");
        else if (counter + k<5)  System.out.println("Всего поймано "+(counter + k)+ " покемона");
        else System.out.println("Всего поймано "+(counter + k)+ " покемонов");
    }

    /**
     * Makes a user name usable as a file name; the result is never empty.
     */
    static String sanitizeFileName(String name) {
        if (name == null) return "unknown";
        // только запрещённые в имени файла символы Windows: \ / : * ? " < > |
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        // вычищаем управляющие символы и невидимые пробельные, которые любят лезть из вёрстки
        name = name.replaceAll("[\\p{Cntrl}\\u00A0\\u200B\\u200C\\u200D\\uFEFF]", "");
        // нормализуем пробелы
        name = name.replaceAll("\\s+", " ").trim();
        // Caps the name at 200 characters, leaving room for the " (n).jpeg" suffix.
        if (name.length() > 200) name = name.substring(0, 200);
        // A name made only of removed characters becomes "unknown", so several such users share
        // one base name and the hash check and suffixes separate them.
        if (name.isEmpty()) name = "unknown";
        return name;
    }

    /**
     * По списку файлов в папке и хэшу нового изображения:
     * - если дубликат по хэшу уже есть → возвращаем null;
     * - иначе генерим имя: "BASE.jpeg", если занято: "BASE (n).jpeg".
     */
    static String resolveFileName(String baseName, byte[] newImageBytes) throws IOException {
        // Searches the working directory, where `saveImage` writes, so both must use the same
        // directory.
        File dir = new File(".");
        File[] files = dir.listFiles();
        if (files == null) files = new File[0];

        // соберём шаблон имени
        String quoted = Pattern.quote(baseName);
        // Quoting makes characters in the name literal; for "Ann B" this matches "Ann B.jpeg" and
        // "Ann B (3).jpeg" but not "Ann B2.jpeg".
        Pattern p = Pattern.compile("^" + quoted + "(?: \\((\\d+)\\))?\\.jpeg$");

        int maxSuffix = 0;
        List<File> sameNameFiles = new ArrayList<>();
        for (File f : files) {
            if (!f.isFile()) continue;
            Matcher m = p.matcher(f.getName());
            if (m.matches()) {
                sameNameFiles.add(f);
                if (m.group(1) != null) {
                    int n = Integer.parseInt(m.group(1));
                    if (n > maxSuffix) maxSuffix = n;
                }
            }
        }

        // файлов с таким именем ещё нет — используем базовое
        if (sameNameFiles.isEmpty()) {
            return baseName + ".jpeg";
        }

        // проверим дубликат по хэшу: если совпал — ничего не сохраняем
        byte[] newHash = sha256(newImageBytes);
        // Each file sharing the base name is read and hashed, so the work grows with the number of
        // numbered copies.
        for (File f : sameNameFiles) {
            byte[] existing = Files.readAllBytes(f.toPath());
            if (Arrays.equals(sha256(existing), newHash)) {
                return null;
            }
        }

        // Numbering starts at 2: with only "X.jpeg", `maxSuffix` is 0 and the result is "X
        // (2).jpeg"; with "X (3).jpeg" present it becomes "X (4).jpeg".
        int next = Math.max(maxSuffix + 1, 2);
        return baseName + " (" + next + ").jpeg";
    }

    /**
     * Wraps the checked exception so callers need not declare it; SHA-256 must be available on
     * every Java platform.
     */
    static byte[] sha256(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return md.digest(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] fetchImage(String imageUrl, String cookie) throws IOException {
        HttpURLConnection connection = null;
        try {
            // Uses the shared setup for agent, cookie and timeouts, then adds image-request
            // headers.
            connection = open(imageUrl, cookie, "image/avif,image/webp,image/*,*/*;q=0.8");

            connection.setRequestProperty("Sec-Fetch-Dest", "image");
            connection.setRequestProperty("Sec-Fetch-Mode", "no-cors");
            connection.setRequestProperty("Sec-Fetch-Site", "same-origin");
            connection.setRequestProperty("Cache-Control", "no-cache");

            int responseCode = connection.getResponseCode();
            // Returns `null` instead of throwing, so only this picture is skipped; connection
            // failures still throw `IOException` to the caller.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                System.err.println("Failed image. Code: "+ responseCode);
                return null;
            }

            try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                 ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until end of stream; the whole image is held in memory.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs on every path, including the early `null` return and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static void saveImage(byte[] data, String destinationFile) throws IOException {
        // Overwrites any file with this name; `resolveFileName` is what keeps existing images from
        // being replaced.
        try (FileOutputStream out = new FileOutputStream(destinationFile)) {
            out.write(data);
        }
        System.out.println("Image downloaded: " + destinationFile);
    }


}
