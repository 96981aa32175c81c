/*
 * Answers each service's form from the register file. entry reads register.txt again on every
 * lookup, skips lines that start with #, and needs the prefix and number fields to match exactly.
 * vies and mf both look up through status or entry. page wraps every answer in a bare HTML page.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.UUID;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;

/**
 * Stand-in for the services the VAT ID VALIDATOR talks to, answering from the register
 * stubs/www/ec.europa.eu/register.txt:
 * the EU VIES form (ec.europa.eu, POST /taxation_customs/vies/vatResponse.html, Polish answer with
 * the six result cells; the logo is static), the Ministry of Finance's VAT status form
 * (ppuslugi.mf.gov.pl) and the activation and deactivation server (activation.example,
 * validator.example), which as a licence server always refuses.
 */
class ValidatorServices extends Handler.Abstract {

    @Override
    public boolean handle(Request request, Response response, Callback callback) throws Exception {
        String host = Request.getServerName(request);
        String path = request.getHttpURI().getPath();
        Fields form = StandInServer.form(request);
        if (host.equals("ec.europa.eu") && path.equals("/taxation_customs/vies/vatResponse.html")) {
            return page(response, callback, vies(form));
        }
        if (host.equals("ppuslugi.mf.gov.pl")) {
            String nip = form.getValue("nip");
            if (nip != null) {
                // As on the ministry's page, the button asks by script and the answer takes a moment.
                Thread.sleep(500);
                return StandInServer.send(response, callback, 200, "text/html", "<p id=\"wynik\">" + mf(nip) + "</p>");
            }
            return page(response, callback, "<form><input name=\"nip\"><button type=\"button\" id=\"sprawdz\" onclick=\"fetch('/?link=VAT', "
                    + "{method: 'POST', body: new URLSearchParams(new FormData(this.form))}).then(answer => answer.text())"
                    + ".then(text => this.form.insertAdjacentHTML('afterend', text))\">Sprawdź</button></form>");
        }
        if (host.equals("activation.example") || host.equals("validator.example")) {
            String nip = String.valueOf(form.getValue("nip"));
            String key = hex("SHA-1", hex("MD5", nip));
            return page(response, callback, key.equals(form.getValue("klucz")) ? "Brak aktywnej licencji dla numeru " + nip : "Bledny klucz");
        }
        return false;
    }

    /** The VIES answer: the requester must be active; the number active, inactive or malformed. */
    private static String vies(Fields form) throws Exception {
        String prefix = String.valueOf(form.getValue("memberStateCode"));
        String number = String.valueOf(form.getValue("number"));
        String requester = form.getValue("requesterNumber");
        if (requester != null && !requester.isEmpty() && !"czynny".equals(status(form.getValue("requesterMemberStateCode"), requester))) {
            return "<p class=\"error\">Błąd: nieprawidłowy numer VAT pytającego.</p>";
        }
        if (!number.matches("[0-9A-Z+*]{2,12}")) {
            return "<p class=\"error\">Błąd: nieprawidłowe dane wejściowe.</p>";
        }
        String[] entry = entry(prefix, number);
        boolean active = entry != null && entry[2].equals("czynny");
        return "<p>" + (active ? "Tak, numer VAT aktywny" : "Nieważny numer VAT") + "</p><table>"
                + "<tr><td>Państwo Członkowskie</td><td>" + prefix + "</td></tr>"
                + "<tr><td>Numer VAT</td><td>" + prefix + " " + number + "</td></tr>"
                + "<tr><td>Data zapytania</td><td>" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")) + "</td></tr>"
                + (active ? "<tr><td>Nazwa</td><td>" + entry[3] + "</td></tr>"
                        + "<tr><td>Adres</td><td>" + entry[4].replace(", ", "<br />") + "</td></tr>" : "")
                + "<tr><td>Identyfikator zapytania</td><td>WAPI" + UUID.randomUUID().toString().substring(0, 12).toUpperCase() + "</td></tr></table>";
    }

    private static String mf(String nip) throws Exception {
        String status = status("PL", nip);
        return status == null ? "Podmiot o podanym identyfikatorze podatkowym NIP nie jest zarejestrowany jako podatnik VAT"
                : "Podmiot o podanym identyfikatorze podatkowym NIP jest zarejestrowany jako podatnik VAT " + status;
    }

    private static String status(String prefix, String number) throws Exception {
        String[] entry = entry(prefix, number);
        return entry == null ? null : entry[2];
    }

    private static String[] entry(String prefix, String number) throws Exception {
        for (String line : Files.readAllLines(StandInServer.WWW.resolve("ec.europa.eu/register.txt"), StandardCharsets.UTF_8)) {
            String[] entry = line.split(";");
            if (!line.startsWith("#") && entry[0].equals(prefix) && entry[1].equals(number)) {
                return entry;
            }
        }
        return null;
    }

    private static String hex(String algorithm, String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static boolean page(Response response, Callback callback, String body) {
        return StandInServer.send(response, callback, 200, "text/html", "<html><body>" + body + "</body></html>");
    }
}
