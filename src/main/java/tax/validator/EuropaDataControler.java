/*
 * Checks a list of VAT numbers against the EU VIES web form and sorts each one by the answer it
 * gets. run() walks the list on a worker thread and calls odpytajBaze for each number, using the
 * user's own number from Main as the requester. It files each entry into one of four lists by the
 * returned code and moves a Swing progress bar and status label as it goes. When GUI.robPdf is
 * set, each active or inactive answer is also saved as a PDF by zrobPdf. After the loop,
 * generujRaport writes text reports and semicolon lists under the report folder and resets the
 * shared GUI flags and buttons.
 */
package tax.validator;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class EuropaDataControler implements Runnable {
	/**
	 * The form page is requested with Polish text, which is why answers are later matched on
	 * Polish phrases.
	 */
	String url="http://ec.europa.eu/taxation_customs/vies/vatResponse.html?locale=pl";
	String odpowiedz;
	String NipDoOdpytaniaBazy;
	/**
	 * Numbers to check, in the order run() sends them; the lists below receive them by result
	 * code: zleNipy 0 (inactive), bledneNipy -1, poprawneNipy 1, zewranePolaczenie -2.
	 */
	ArrayList<Nip> nipyDoSprawdzenia;
	ArrayList<Nip> zleNipy;
	ArrayList<Nip> poprawneNipy;
	/**
	 * Supplied by the caller rather than created here, so entries it already holds appear in the
	 * error reports together with those added by run().
	 */
	ArrayList<Nip> bledneNipy;
	ArrayList<Nip> zewranePolaczenie;
	/**
	 * Counts responses fully read by odpytajBaze; it rises even when the answer is later classed
	 * as an error.
	 */
	public int ile;
	String NipdoSprawdzenia;
	String NipKienta;
	String prefixdoSprawdzenie;
	String prefixKlienta;
	File plikDoPdf;
	JProgressBar postep;
	JLabel labelStan;
	File plikDoRaportu;
	private final String USER_AGENT="Mozilla/5.0";

	/**
	 * The progress bar's range is set from 0 to the list size here, so the list must be complete
	 * before construction.
	 */
	public EuropaDataControler(File plik, ArrayList<Nip> listaNipow, ArrayList<Nip> listaBlednychNipow, JProgressBar postep, JLabel labelStan, File plikDoRaportu){
		zleNipy =new ArrayList<Nip>();
		poprawneNipy=new ArrayList<Nip>();
		zewranePolaczenie= new ArrayList<Nip>();
		this.bledneNipy=listaBlednychNipow;
		this.plikDoRaportu=plikDoRaportu;
		this.plikDoPdf=plik;
		this.nipyDoSprawdzenia=listaNipow;
		this.postep=postep;
		this.postep.setMinimum(0);
		this.postep.setMaximum(listaNipow.size());
		this.labelStan=labelStan;
		this.ile=0;
	}

	/**
	 * Sends one POST for number NipSpr with prefix pSpr on behalf of requester NipK/pK. Returns 1
	 * when the page reports the number active and 0 when invalid. Returns -2 for a non-200 status
	 * or the service-unavailable text, and -1 for any other page.
	 */
	public int odpytajBaze (String NipK, String pK, String NipSpr, String pSpr) throws IOException {
		URL obj;
		obj = new URL(url);
		System.out.println("*********************************");
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
		con.setRequestMethod("POST");
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.setRequestProperty("Accept-Language", "en-US");
		String urlParameters = "";
		// In a form-encoded body a literal '+' decodes to a space, so it is sent as %2B; no other
		// character is encoded. This changed value is also what zrobPdf gets, so a '+' appears as
		// "%2B" in the PDF file name.
		NipSpr=NipSpr.replace("+","%2B");
		urlParameters = "memberStateCode="+pSpr+"&number="+NipSpr+"&traderName=&traderStreet=&traderPostalCode=&traderCity=&requesterMemberStateCode="+pK+"&requesterNumber="+NipK+"&action=check&check=Verify";
		// For the ES prefix only the value of the check field differs; all other fields are
		// identical.
		if(pSpr.equals("ES")){
			 urlParameters = "memberStateCode="+pSpr+"&number="+NipSpr+"&traderName=&traderStreet=&traderPostalCode=&traderCity=&requesterMemberStateCode="+pK+"&requesterNumber="+NipK+"&action=check&check=Weryfikuj";
		}
		System.out.println("NIP DO SPRAWDZENIA"+NipSpr+"przefix"+pSpr);
		System.out.println(urlParameters);
		System.out.println("---------------------------------");
		/*
		 * memberStateCode=DE
		 * &number=NIPDOSPRAWDZENIA
		 * &traderName=
		 * &traderStreet=
		 * &traderPostalCode=
		 * &traderCity=
		 * &requesterMemberStateCode=PL
		 * &requesterNumber=NIPPODATNNIKA
		 * &action=check&check=Verify
		 */
		System.out.println(urlParameters);
		con.setDoOutput(true);
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.writeBytes(urlParameters);
		wr.flush();
		wr.close();
		// HttpURLConnection throws IOException from getInputStream for status 400 and above, so
		// such answers never reach the status test below; the exception goes to run() instead.
		int responseCode = con.getResponseCode();
		BufferedReader in = new BufferedReader(
				new InputStreamReader(con.getInputStream(),"UTF-8"));
		String inputLine;
		StringBuffer response = new StringBuffer();
		while ((inputLine = in.readLine()) != null) {
			response.append(inputLine);

		}
		in.close();

		ile++;
		String odpowiedzTekst="";
		odpowiedzTekst=response.toString();
		System.out.println("*********************************");
		System.out.println(odpowiedzTekst);
		System.out.println(odpowiedzTekst);
		System.out.println(odpowiedzTekst);

		// Because the body is read first, this test only sees codes below 400 other than 200.
		if(responseCode!=200){
			//bladpolaczenia
			return -2;


		}
		// The phrases are tested in this order, so a page holding both the active and the invalid
		// text counts as active.
		if(odpowiedzTekst.contains("Tak, numer VAT aktywny")){
			//nipaktywny
			if(GUI.robPdf){

				zrobPdf(odpowiedzTekst, NipSpr,pSpr);
			}

			return 1;
		} else if(odpowiedzTekst.contains("Nieważny numer VAT")){
			//nipnieaktywny
			if(GUI.robPdf){
				zrobPdf(odpowiedzTekst, NipSpr,pSpr);

			}

			return 0;

		} else if(odpowiedzTekst.contains("Usługa niedostępna")){
			return -2;
		}
		else{
			//bladDanychWejsciowych
			return -1;
		}

	}
	/**
	 * Writes a PDF for one answer into the potwierdzenia-Vies folder under the report folder,
	 * named prefix plus number, e.g. "DE123456789.pdf". Errors while building it are printed and
	 * the method returns normally.
	 */
	private void zrobPdf(String response, String nip, String przed) {
		//dla Hiszpanii nie robi pdfa
		if(przed.equals("ES"))
			return;
		String odpowiedzTekst=response.toString();
		Document document=new Document();
		File theDir = new File(plikDoRaportu.getAbsolutePath()+File.separator+"potwierdzenia-Vies");

		// if the directory does not exist, create it
		if (!theDir.exists()) {
			System.out.println("creating directory: " + theDir.getName());
			boolean result = false;

			try{
				theDir.mkdir();
				result = true;
			} 
			catch(SecurityException se){
			}        
			if(result) {    
				System.out.println("DIR created");  
			}
		}


		try {

			// FileOutputStream replaces any earlier PDF for the same prefix and number.
			PdfWriter.getInstance(document, new FileOutputStream (plikDoRaportu.getAbsolutePath()+File.separator+"potwierdzenia-Vies"+File.separator+przed+nip+".pdf"));
			document.open();
			// The logo is fetched over the network for each PDF; if it cannot be loaded, the
			// IOException ends the document early and is only printed.
			Image img = Image.getInstance("http://ec.europa.eu/taxation_customs/vies/images/template-2012/logo/logo_pl.gif");
			// CP1250 covers the Polish diacritics in the labels and the answer text.
			BaseFont helvetica = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1250, BaseFont.EMBEDDED);
			Font helvetica16 = new Font(helvetica, 16);
			Font helvetica20 = new Font(helvetica, 20);

			Paragraph p = new Paragraph("Komisja Europejska", helvetica20);
			p.setLeading(1, 1);
			p.setAlignment(Paragraph.ALIGN_CENTER);
			document.add( p );
			document.add(img);
			document.add(new Paragraph("Potwierdzenie numeru VAT (VIES):", helvetica20));
			// These are the same phrases odpytajBaze tests, so the heading matches the returned
			// code.
			if(odpowiedzTekst.contains("Tak, numer VAT aktywny")){
				document.add(new Paragraph("Tak, numer VAT aktywny", helvetica16));
			}
			else if(odpowiedzTekst.contains("Nieważny numer VAT")){
				document.add(new Paragraph("Nie, numer VAT nieaktywny (w celu uzyskania szczegółowych informacji patrz FAQ, pytania nr 7,11,12,13 i 20)", helvetica16));
			}
			document.add(new Paragraph(" ", helvetica20));
			// Each field is read from the cell after its label cell; a label missing from the page,
			// such as the name of an inactive number, gives an empty field. Characters after the first
			// '>' are copied until the first "</". Example: "\n<td>DE</td>" yields "DE". A nested
			// opening tag before "</" ends up in the text.
			String[] split=odpowiedzTekst.split("Państwo Członkowskie</td>");
			String sprawdz=split.length>1 ? split[1] : "";
			String stringszukany="";
			boolean dodawaj=false;
			for(int k=0; k<sprawdz.length(); k++){
				if(sprawdz.charAt(k)=='<'&&sprawdz.charAt(k+1)=='/')
				{
					dodawaj=false;
					break;
				}
				if(dodawaj){
					stringszukany=stringszukany+sprawdz.charAt(k);

				}

				if(sprawdz.charAt(k)=='>'){
					dodawaj=true;
				}
			}
			document.add(new Paragraph("Państwo Członkowskie: "+stringszukany, helvetica16));
			String[] split2=odpowiedzTekst.split("Numer VAT</td>");
			sprawdz=split2.length>1 ? split2[1] : "";
			stringszukany="";
			dodawaj=false;
			for(int k=0; k<sprawdz.length(); k++){
				if(sprawdz.charAt(k)=='<'&&sprawdz.charAt(k+1)=='/')
				{
					dodawaj=false;
					break;
				}
				if(dodawaj){
					stringszukany=stringszukany+sprawdz.charAt(k);

				}

				if(sprawdz.charAt(k)=='>'){
					dodawaj=true;
				}
			}
			document.add(new Paragraph("Numer VAT : "+stringszukany, helvetica16));
			String[] split3=odpowiedzTekst.split("Data zapytania</td>");
			sprawdz=split3.length>1 ? split3[1] : "";
			stringszukany="";
			dodawaj=false;
			for(int k=0; k<sprawdz.length(); k++){
				if(sprawdz.charAt(k)=='<'&&sprawdz.charAt(k+1)=='/')
				{
					dodawaj=false;
					break;
				}
				if(dodawaj){
					stringszukany=stringszukany+sprawdz.charAt(k);

				}

				if(sprawdz.charAt(k)=='>'){
					dodawaj=true;
				}
			}
			document.add(new Paragraph("Data zapytania : "+stringszukany, helvetica16));
			String[] split4=odpowiedzTekst.split("Nazwa</td>");
			sprawdz=split4.length>1 ? split4[1] : "";
			stringszukany="";
			dodawaj=false;
			for(int k=0; k<sprawdz.length(); k++){
				if(sprawdz.charAt(k)=='<'&&sprawdz.charAt(k+1)=='/')
				{
					dodawaj=false;
					break;
				}
				if(dodawaj){
					stringszukany=stringszukany+sprawdz.charAt(k);

				}

				if(sprawdz.charAt(k)=='>'){
					dodawaj=true;
				}
			}
			document.add(new Paragraph("Nazwa : "+stringszukany, helvetica16));
			String[] split5=odpowiedzTekst.split("Adres</td>");
			sprawdz=split5.length>1 ? split5[1] : "";
			stringszukany="";
			dodawaj=false;
			for(int k=0; k<sprawdz.length(); k++){
				if(sprawdz.charAt(k)=='<'&&sprawdz.charAt(k+1)=='/')
				{
					dodawaj=false;
					break;
				}
				if(dodawaj){
					stringszukany=stringszukany+sprawdz.charAt(k);

				}

				if(sprawdz.charAt(k)=='>'){
					dodawaj=true;
				}
			}
			// "<br />" contains no "</", so the loop above copies it through; it is turned into a
			// space here. Example: ">Main St<br />Berlin</td>" gives "Main St Berlin".
			stringszukany=stringszukany.replaceAll("<br />", " ");
			document.add(new Paragraph("Adres : "+stringszukany, helvetica16));
			String[] split6=odpowiedzTekst.split("Identyfikator zapytania</td>");
			sprawdz=split6.length>1 ? split6[1] : "";
			stringszukany="";
			dodawaj=false;
			for(int k=0; k<sprawdz.length(); k++){
				if(sprawdz.charAt(k)=='<'&&sprawdz.charAt(k+1)=='/')
				{
					dodawaj=false;
					break;
				}
				if(dodawaj){
					stringszukany=stringszukany+sprawdz.charAt(k);

				}

				if(sprawdz.charAt(k)=='>'){
					dodawaj=true;
				}
			}
			document.add(new Paragraph("Identyfikator zapytania : "+stringszukany, helvetica16));
			document.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		document.close();

		Path path = Paths.get(plikDoRaportu.getAbsolutePath()+File.separator+"potwierdzenia-Vies");
		if(!Files.exists(path)){
			new File(plikDoRaportu.getAbsolutePath()+File.separator+"potwierdzenia-Vies").mkdir();
			try{
				new File(plikDoRaportu.getAbsolutePath()+File.separator+"potwierdzenia-Vies" ).createNewFile();
			}
			catch(IOException e)
			{
			}
		}

	}
	/**
	 * Stops early when GUI.odpytujBazy is cleared; in that case reports are written before the
	 * break and again after the loop.
	 */
	public void run() {
		int ile=1;
		for(Nip nip : nipyDoSprawdzenia){
			if(!GUI.odpytujBazy) {
				generujRaport();
				break;
			}
			labelStan.setText("Odpytuje numer VAT: "+nip.oryginalnyRekord);
			int wynikOdpytania;
			try {
				// The user's own number from Main is sent as the requester for each query.
				wynikOdpytania = odpytajBaze(Main.nipUzytkownika.nip, Main.nipUzytkownika.przedrostek, nip.nip, nip.przedrostek); 
				if(wynikOdpytania==0){
					zleNipy.add(nip);
				}
				else if(wynikOdpytania==-1){
					bledneNipy.add(nip);
				}
				else if(wynikOdpytania==1){
					poprawneNipy.add(nip);
				}
				else if(wynikOdpytania==-2){
					zewranePolaczenie.add(nip);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			// The bar is driven by this local counter, which starts at 1 and is separate from the
			// ile field.
			ile++;
			this.postep.setValue(ile);
		}

		generujRaport();
	}
	/**
	 * Writes numbered reports into wyniki and semicolon lists into listy under the report folder,
	 * replacing files from earlier runs. An empty category gets a one-line message instead.
	 * Finally it restores the GUI state.
	 */
	private void generujRaport() {
		try {
			//wyniki
			Path path = Paths.get(plikDoRaportu.getAbsolutePath()+File.separator+"wyniki");
			if(!Files.exists(path)){
				new File(plikDoRaportu.getAbsolutePath()+File.separator+"wyniki").mkdir();
				try{
					new File(plikDoRaportu.getAbsolutePath()+File.separator+"wyniki" ).createNewFile();
				}
				catch(IOException e)
				{
				}
			}
			//listy
			path = Paths.get(plikDoRaportu.getAbsolutePath()+File.separator+"listy");
			if(!Files.exists(path)){
				new File(plikDoRaportu.getAbsolutePath()+File.separator+"listy").mkdir();
				try{
					new File(plikDoRaportu.getAbsolutePath()+File.separator+"listy" ).createNewFile();
				}
				catch(IOException e)
				{
				}
			}
			File f = new File(plikDoRaportu.getAbsolutePath()+File.separator+"wyniki"+File.separator+"_raport-numery-VAT-nieaktywne-w-bazie-VIES.txt");
			PrintWriter writer=new PrintWriter(f, "UTF-8");
			int numwiersz=1;
			for(Nip nip: zleNipy){
				writer.println(numwiersz+". Nieaktywny numer VAT "+nip.oryginalnyRekord+ " numer rekordu: "+nip.numerRekordu);
				numwiersz++;
			}
			if(zleNipy.isEmpty()) writer.println("W pliku nie znaleziono nieaktywnych numerów VAT");
			writer.close();


			// List form puts prefix and number together, each followed by ';', all on one line,
			// e.g. "PL1234567890;DE123456789;".
			f = new File(plikDoRaportu.getAbsolutePath()+File.separator+"listy"+File.separator+"_lista-numery-VAT-nieaktywne-w-bazie-VIES.txt");
			writer=new PrintWriter(f, "UTF-8");
			for(Nip nip: zleNipy){
				writer.print(nip.przedrostek+nip.nip+";");
			}
			if(zleNipy.isEmpty()) writer.println("W pliku nie znaleziono nieaktywnych numerów VAT");
			writer.close();

			//bledne
			f = new File(plikDoRaportu.getAbsolutePath()+File.separator+"listy"+File.separator+"_lista-numery-VAT-bledne--VIES.txt");
			writer=new PrintWriter(f, "UTF-8");
			for(Nip nip: bledneNipy){
				writer.print(nip.oryginalnyRekord+";");
			}
			if(bledneNipy.isEmpty()) writer.println("W pliku nie znaleziono błędnych numerów VAT");
			writer.close();

			f = new File(plikDoRaportu.getAbsolutePath()+File.separator+"wyniki"+File.separator+"_raport-numery-VAT-bledne-VIES.txt");
			writer=new PrintWriter(f, "UTF-8");
			numwiersz=1;
			for(Nip nip: bledneNipy){
				writer.println(numwiersz+". Numer VAT "+ nip.oryginalnyRekord+" jest niepoprawny numer rekordu "+nip.numerRekordu);
				numwiersz++;
			}
			if(bledneNipy.isEmpty()) writer.println("W pliku nie znaleziono błędnych numerów VAT");
			writer.close();

			//poprawne
			f = new File(plikDoRaportu.getAbsolutePath()+File.separator+"listy"+File.separator+"_lista-poprawne-numery-VAT-VIES.txt");
			writer=new PrintWriter(f, "UTF-8");
			for(Nip nip: poprawneNipy){
				writer.print(nip.przedrostek+nip.nip+";");
			}
			if(poprawneNipy.isEmpty()) writer.println("W pliku nie znaleziono poprawnych numerów VAT");
			writer.close();
			f = new File(plikDoRaportu.getAbsolutePath()+File.separator+"wyniki"+File.separator+"_raport-poprawne-numery VAT-VIES.txt");
			writer=new PrintWriter(f, "UTF-8");
			numwiersz=1;
			for(Nip nip: poprawneNipy){
				writer.println(numwiersz+". Numer VAT "+ nip.przedrostek+""+nip.nip+" jest aktywnym podatnikiem numer rekordu "+nip.numerRekordu);
				numwiersz++;
			}
			if(poprawneNipy.isEmpty()) writer.println("W pliku nie znaleziono poprawnych numerów VAT");
			writer.close();


			//zerwane poł

			if(!zewranePolaczenie.isEmpty()){
				f = new File(plikDoRaportu.getAbsolutePath()+File.separator+"wyniki"+File.separator+"_raport-zerwane-polaczenie-z-baza-VIES.txt");
				writer=new PrintWriter(f, "UTF-8");
				numwiersz=1;
				for(Nip nip: zewranePolaczenie){
					writer.println(numwiersz+". Numer VAT "+ nip.przedrostek+""+nip.nip+" nie został odpytany. Zostało zerwane połączenie z bazą numer rekordu "+nip.numerRekordu);
					numwiersz++;
				}
				writer.close();
			}
			if(!zewranePolaczenie.isEmpty()){
				f = new File(plikDoRaportu.getAbsolutePath()+File.separator+"wyniki"+File.separator+"_lista-zerwane-polaczenie-z-baza-VIES.txt");
				writer=new PrintWriter(f, "UTF-8");
				numwiersz=1;
				for(Nip nip: zewranePolaczenie){
					writer.print(nip.przedrostek+""+nip.nip+";");
					numwiersz++;
				}
				writer.close();	
			}

			// These Swing updates run on the worker thread that called run().
			labelStan.setText("Zakończono odpytywanie bazy VIES.");
			//ustawic przycisk
			GUI.labelNieaktywneNipy.setText("Ilość numerów VAT nieaktywnych: "+zleNipy.size());
			GUI.bWyniki.setVisible(true);
			GUI.bRozpocznij.setText("Rozpocznij");
			// Setting the flag back lets the next run() loop proceed instead of stopping at its
			// first entry.
			GUI.odpytujBazy=true;

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
