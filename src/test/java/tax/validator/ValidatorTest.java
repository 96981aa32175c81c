/*
 * Drives the validator's Swing GUI the way a user would, through Main, GUI, XMLReader and the
 * Windows helpers. The tests share static state: the preferences node, Main.kolumnaNumer,
 * Main.nipUzytkownika and GUI's static buttons and labels. Each test that touches any of it sets
 * or resets it first. A run is begun with gui() and then start, and await blocks until the results
 * button shows. Every frame is disposed after each test so the window searches of the next test
 * find only its own windows.
 */
package tax.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import standin.StandInServer;
import support.Windows;

/**
 * VAT ID VALIDATOR against the stand-in VIES, Ministry of Finance and licence servers.
 * Preferences live under target/prefs (pom.xml); tries behind the licence gate build GUI directly.
 */
class ValidatorTest {

    /**
     * This node is shared by all tests and the program, so each test clears or puts the keys it
     * depends on instead of assuming an earlier state.
     */
    static final Preferences PREFS = Preferences.userRoot().node("com.myapp.preference.staticPreferenceLoader");

    /**
     * Each test gets a new folder that holds the input files and also receives the report, list
     * and confirmation folders.
     */
    @TempDir
    Path folder;
    /**
     * Set only by gui(), on the event thread; every test that uses it calls gui() first.
     */
    GUI gui;

    @BeforeAll
    static void services() throws Exception {
        // The server is started once for the class, before any GUI is created.
        StandInServer.start();
    }

    @AfterEach
    void close() throws Exception {
        // Frame.dispose also disposes the windows a frame owns, so dialogs left open by one test
        // cannot be matched in the next.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames()).forEach(Frame::dispose));
    }

    @Test
    void withoutActivationOnlyTheActivationWindowOpensAndTheServerRefuses() throws Exception {
        // With the activation key gone, Main is expected to open only the activation window.
        PREFS.clear();
        SwingUtilities.invokeAndWait(() -> Main.main(new String[0]));
        // The first showing frame is taken, since the activation window should be the only one.
        Frame window = Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().orElseThrow();
        assertEquals("Aktywacja programu VAT ID VALIDATOR", window.getTitle());
        // Only an editable text field takes the number; read-only fields in the same window are
        // skipped.
        SwingUtilities.invokeAndWait(() -> ((JTextField) Windows.find(window, c -> c instanceof JTextField t && t.isEditable())).setText("1234563218"));
        Windows.click(window, "Instaluj");
        Dialog refusal = Windows.dialog("Nieznany Błąd");
        assertTrue(Windows.text(refusal).contains("Nieznany błąd"));
        // The "not found" default coming back proves that the refusal stored nothing under
        // "aktywacja".
        assertEquals("not found", PREFS.get("aktywacja", "not found"));
    }

    @Test
    void readsTheNumbersOfEachFileKind() throws Exception {
        gui();
        // Reset because the settings test leaves this static at 4; the expected results below hold
        // with it at -1.
        Main.kolumnaNumer = -1;
        Path txt = Files.writeString(folder.resolve("a.txt"), "1234563218;PL 673-681-93-08\n123;DE123456789\n");
        // CSV records count from 0: 5580730219 is record 0, PL1234563219 lands in the bad list as
        // record 1, and the third line yields nothing.
        Path csv = Files.writeString(folder.resolve("a.csv"), "A;G;x;5580730219\nA;G;x;PL1234563219\nA;x;G\n");
        // Numbers come from the NrKontrahenta and NrDostawcy elements, and each gets record -1.
        Path xml = Files.writeString(folder.resolve("a.xml"), "<JPK><tns:SprzedazWiersz><tns:NrKontrahenta>5580730219</tns:NrKontrahenta>"
                + "</tns:SprzedazWiersz><tns:ZakupWiersz><tns:NrDostawcy>DE123456789</tns:NrDostawcy></tns:ZakupWiersz></JPK>");
        File xls = folder.resolve("a.xls").toFile();
        WritableWorkbook workbook = Workbook.createWorkbook(xls);
        WritableSheet sheet = workbook.createSheet("CSVFormat", 0);
        // The header sits in row 0 at column 25 (NrKontrahenta) or 65 (NrDostawcy); the record is
        // row plus one, so rows 1 and 2 give records 2 and 3.
        sheet.addCell(new Label(25, 0, "NrKontrahenta"));
        sheet.addCell(new Label(25, 1, "PL1234563218"));
        sheet.addCell(new Label(65, 0, "NrDostawcy"));
        sheet.addCell(new Label(65, 2, "12345"));
        workbook.write();
        workbook.close();
        File xlsx = folder.resolve("a.xlsx").toFile();
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
            var rows = book.createSheet("CSVFormat");
            rows.createRow(0).createCell(25).setCellValue("NrKontrahenta");
            // A numeric cell must read back as plain digits, 6736819308, with no decimal part or
            // exponent.
            rows.createRow(1).createCell(25).setCellValue(6736819308d);
            rows.createRow(2).createCell(65).setCellValue("PL 558-073-02-19");
            book.write(out);
        }
        // read returns the accepted list, then the bad list.
        assertEquals("[1234563218 PL 1, 6736819308 PL 1, 123456789 DE 2] [123 PL 2]", read(txt.toFile()));
        assertEquals("[5580730219 PL 0] [1234563219 PL 1]", read(csv.toFile()));
        assertEquals("[5580730219 PL -1, 123456789 DE -1] []", read(xml.toFile()));
        assertEquals("[1234563218 PL 2] [12345 PL 3]", read(xls));
        assertEquals("[6736819308 PL 2, 5580730219 PL 3] []", read(xlsx));
    }

    @Test
    void checksAFileWithViesAndWritesReportsAndConfirmations() throws Exception {
        // The VIES checkbox is chosen. Expected: PL1234563218 and DE123456789 active on records 1
        // and 2, 6736819308 inactive on record 1, and 1234567890 written to the error list.
        run(true, "1234563218;6736819308\n1234567890;DE123456789\n");
        String active = Files.readString(folder.resolve("wyniki/_raport-poprawne-numery VAT-VIES.txt"));
        assertTrue(active.contains("1. Numer VAT PL1234563218 jest aktywnym podatnikiem numer rekordu 1"), active);
        assertTrue(active.contains("2. Numer VAT DE123456789 jest aktywnym podatnikiem numer rekordu 2"), active);
        assertTrue(Files.readString(folder.resolve("wyniki/_raport-numery-VAT-nieaktywne-w-bazie-VIES.txt")).contains("Nieaktywny numer VAT 6736819308 numer rekordu: 1"));
        assertEquals("1234567890;", Files.readString(folder.resolve("listy/_lista-numery-VAT-bledne--VIES.txt")));
        // The confirmation PDF is named by prefix plus number; only its first page is read.
        String pdf = PdfTextExtractor.getTextFromPage(new PdfReader(folder.resolve("potwierdzenia-Vies/PL1234563218.pdf").toString()), 1);
        assertTrue(pdf.contains("Tak, numer VAT aktywny") && pdf.contains("Przykładowa Firma Sp. z o.o."), pdf);
        assertEquals("Ilość numerów VAT nieaktywnych: 1", GUI.labelNieaktywneNipy.getText());
    }

    @Test
    void checksPolishNumbersWithTheMinistryForm() throws Exception {
        // All four numbers are record 1. Polish numbers are listed with a PL prefix by status, and
        // the DE number ends in the ministry error list.
        run(false, "1234563218;6736819308;8220033224;DE123456789\n");
        assertTrue(Files.readString(folder.resolve("wyniki/_raport-poprawne-numery-VAT-MF.txt")).contains("1. Numer VAT 1234563218 jest czynnym podatnikiem VAT numer rekordu 1"));
        assertEquals("PL6736819308;", Files.readString(folder.resolve("listy/_lista-numery-VAT-zwolnione-MF.txt")));
        assertEquals("PL8220033224;", Files.readString(folder.resolve("listy/_lista-numery-VAT-niezarejestrowane-MF.txt")));
        assertEquals("DE123456789;", Files.readString(folder.resolve("listy/_lista-numery-VAT-bledne-MF.txt")));
    }

    @Test
    void stoppingARunWritesTheReportsAndFreesTheButton() throws Exception {
        gui();
        // start returns only after the button text has changed, so "Zakończ" can be found and
        // clicked.
        start(false, "1234563218\n");
        Windows.click(gui.frame, "Zakończ");
        await();
        // Stopping still writes the report, holding the "nothing found in the file" text.
        assertTrue(Files.readString(folder.resolve("wyniki/_raport-poprawne-numery-VAT-MF.txt")).contains("W pliku nie znaleziono"));
    }

    @Test
    void settingsKeepOnlyAnActiveOwnNumber() throws Exception {
        gui();
        // Clearing both lets the poll below detect the moment a number is accepted.
        PREFS.remove("nip");
        Main.nipUzytkownika = null;
        settings("6736819308");
        Dialog refused = Windows.dialog("Message");
        // A refused number leaves Main.nipUzytkownika null and shows a dialog titled "Message".
        assertTrue(Windows.text(refused).contains("Podałeś błędny numer VAT"));
        // Disposed so that the next dialog search cannot match this dialog again.
        SwingUtilities.invokeAndWait(refused::dispose);
        assertEquals(null, Main.nipUzytkownika);
        settings("5580730219");
        // The number is stored after OK, off the test thread, so this polls for up to 10 seconds.
        for (int i = 0; i < 100 && Main.nipUzytkownika == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("5580730219", PREFS.get("nip", null));
        // The third field's "4" sets the column; it is reset at once because the static would skew
        // readsTheNumbersOfEachFileKind.
        assertEquals(4, Main.kolumnaNumer);
        Main.kolumnaNumer = -1;
    }

    @Test
    void aboutShowsTheLicence() throws Exception {
        gui();
        menu("O Programie");
        // The about window is a frame, not a dialog, so Windows.dialog cannot find it and this
        // polls Frame.getFrames for up to 10 seconds.
        for (int i = 0; i < 100; i++) {
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && frame.getTitle().equals("O Programie")) {
                    assertTrue(((JTextArea) Windows.find(frame, c -> c instanceof JTextArea)).getText().startsWith("VAT ID VALIDATOR - licencja"));
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no licence window");
    }

    @Test
    void deactivationIsRefusedAndTheLicenceStateStays() throws Exception {
        gui();
        PREFS.put("aktywacja", "aktywna");
        PREFS.put("nipAktywacyjny", "1234563218");
        PREFS.put("klucz", "0000");
        // The private method is called by reflection rather than through the menu.
        Method deactivate = GUI.class.getDeclaredMethod("dezaktywujLicencje");
        deactivate.setAccessible(true);
        deactivate.invoke(gui);
        assertEquals("aktywna", PREFS.get("aktywacja", null));
    }

    /**
     * XMLReader reads every file kind used here, chosen from the file it is given.
     */
    static String read(File file) throws Exception {
        XMLReader reader = new XMLReader(file);
        reader.czytajDanezPliku(file);
        return text(reader.pobierzNipy()) + " " + text(reader.pobierzBledneNipy());
    }

    static String text(List<Nip> nipy) {
        return nipy.stream().map(n -> n.nip + " " + n.przedrostek + " " + n.numerRekordu).toList().toString();
    }

    void gui() throws Exception {
        SwingUtilities.invokeAndWait(() -> gui = new GUI());
    }

    void run(boolean vies, String numbers) throws Exception {
        gui();
        start(vies, numbers);
        await();
    }

    void start(boolean vies, String numbers) throws Exception {
        // The user's own number is set directly, so the settings dialog is not needed.
        Main.nipUzytkownika = new Nip("1234563218", "PL", 0, "1234563218");
        gui.plikDane = Files.writeString(folder.resolve("dane.txt"), numbers).toFile();
        gui.plikDoRaportu = folder.toFile();
        gui.sterownik = new File(System.getProperty("webdriver.chrome.driver"));
        // Selecting the checkbox on the event thread picks VIES or the ministry check for this
        // run.
        SwingUtilities.invokeAndWait(() -> (vies ? gui.chBazaEuropejska : gui.chBazaPolska).setSelected(true));
        Windows.click(gui.frame, "Rozpocznij");
        // Waits up to 2 seconds for the button text to change; otherwise await could see the idle
        // text before the run has begun.
        for (int i = 0; i < 100 && GUI.bRozpocznij.getText().equals("Rozpocznij"); i++) {
            Thread.sleep(20);
        }
    }

    void await() throws Exception {
        // The results button appears when a run ends; this waits up to 60 seconds.
        for (int i = 0; i < 600 && !GUI.bWyniki.isVisible(); i++) {
            Thread.sleep(100);
        }
        assertTrue(GUI.bWyniki.isVisible());
        assertEquals("Rozpocznij", GUI.bRozpocznij.getText());
    }

    void settings(String nip) throws Exception {
        menu("Ustawienia");
        Dialog dialog = Windows.dialog("Ustawienia");
        SwingUtilities.invokeAndWait(() -> {
            // Windows.all returns fields depth first, giving number, prefix and column in that
            // order.
            List<JTextField> fields = Windows.all(dialog, c -> c instanceof JTextField);
            fields.get(0).setText(nip);
            fields.get(1).setText("PL");
            fields.get(2).setText("4");
        });
        Windows.click(dialog, "OK");
    }

    void menu(String item) {
        JMenu menu = gui.frame.getJMenuBar().getMenu(0);
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem entry = menu.getItem(i);
            if (entry.getText().equals(item)) {
                // invokeLater, because the item may open a modal dialog that would block
                // invokeAndWait.
                SwingUtilities.invokeLater(entry::doClick);
                return;
            }
        }
        // This always fails, with the missing item named in the message.
        assertFalse(true, "no menu item " + item);
    }
}
