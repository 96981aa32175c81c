/*
 * Builds and runs the main Swing window, which takes a data file of tax numbers and a report
 * directory, reads the numbers through XMLReader, and hands them to one of two data controllers on
 * a worker thread. The frame is built once in the constructor. One actionPerformed method handles
 * every button, radio button and menu click by comparing the event source with the fields. Shared
 * state lives in fields set by earlier clicks (the data file, the report directory, the chosen
 * database) and in static fields of this class and of Main, such as the user's VAT number and the
 * column number. The settings dialog and licence deactivation send forms over HTTP and keep values
 * in one user preferences node.
 */
package tax.validator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Registers itself as the listener of every control it creates, so all clicks arrive in
 * actionPerformed and are told apart by reference.
 */
public class GUI implements ActionListener{
	/**
	 * Static so other classes can read it; it is set to true when the window is built and cleared
	 * by the stop click.
	 */
	public static boolean odpytujBazy;
	/**
	 * Whether PDF reports are wanted; it defaults to true at build time and is overwritten from
	 * the settings dialog checkbox each time that dialog closes.
	 */
	public static boolean robPdf;
	public JFrame frame;
	Preferences myfilePrefs;
	File sterownik;
	/**
	 * Fixed window width and height in pixels; the width also sizes the footer panel.
	 */
	int[] rozmiaryOkna = new int[] {875,490};
	EuropaDataControler ec;
	PolishDataControler pc;
	JMenuBar menuBar;
	JMenu menu;
	JMenuItem menuItemZakoncz, menuItemUstawienia, menuItemDezinstalacja, menuItemOProgramie, menuNumerKolumny;
	TakButon bWybierzPlik;
	TakButon bExportujDo;
	public static TakButon bWyniki;
	/**
	 * The label of bRozpocznij decides in actionPerformed whether a click starts a run or stops
	 * it.
	 */
	public static TakButon bRozpocznij;
	ImageIcon logo=new ImageIcon(GUI.class.getResource("/image/logo.png"));
	JLabel testDzialania=new JLabel("Wynik dzialania");
	JProgressBar postep;
	JPanel PanelObslugi, PanelWygladu, PanelWygladuGora, PanelWygladuDol, PanelPrzyciskow, PanelCheckboxow, PanelRozpocznij, PanelBody, 
	PanelStopka;
	JRadioButton chBazaPolska, chBazaEuropejska;
	JLabel ikonaProgramu;
	JProgressBar stan;
	JLabel labelStan;
	public static JLabel labelNieaktywneNipy; 
	JFileChooser fc;
	/**
	 * plikDane is the chosen input file; plikDoRaportu is the report directory, which defaults to
	 * the input file's folder and can be replaced through the export chooser or Main.plikRaport.
	 */
	File plikDane, plikDoRaportu;
	XMLReader xr;
	Thread europaWatek, polskiWatek;
	int ile=0;
	boolean done = false;
	/**
	 * Each start replaces these lists with the ones the reader returns, rather than adding to
	 * them; listaBlednychNipow holds entries the reader rejected.
	 */
	public ArrayList<Nip> listaNipow=new ArrayList();
    public ArrayList<Nip> listaBlednychNipow=new ArrayList();
	
	 public GUI()
	    { 
		 myfilePrefs = Preferences.userRoot();
		 	inicjulizujKomponty();
		 	System.out.println(GUI.class.getResource("/image/logo.png"));
		 	// A report path already set in Main replaces the initial null, but choosing a data
		 	// file later resets it to that file's folder.
		 	if(Main.plikRaport!=null){
		 		plikDoRaportu=Main.plikRaport;
		 	}
	    }
	    
	    private void inicjulizujKomponty(){
	    	 frame = new JFrame("VAT ID VALIDATOR");
	    	 // Both static flags are set to true each time the window is built.
	    	 odpytujBazy=true;
	    	 robPdf=true;
	    	 // Glowne menu
	    	 menuBar=new JMenuBar();
	    	 menu=new JMenu("Plik");
	    	 menuBar.add(menu);
	    	 menuItemZakoncz=new JMenuItem("Zakończ");
	    	 menuItemUstawienia=new JMenuItem("Ustawienia");
	    	 menuItemDezinstalacja=new JMenuItem("Dezaktywuj licencje");
	    	 // Every menu item registers this instance, and actionPerformed matches each one by
	    	 // reference.
	    	 menuItemDezinstalacja.addActionListener(this);
	    	 menuItemOProgramie=new JMenuItem("O Programie");
	    	 menuItemOProgramie.addActionListener(this);
	    	 menuItemUstawienia.addActionListener(this);
	    	 menuItemZakoncz.addActionListener(this);
	    	 menu.add(menuItemUstawienia);
	    	 menu.add(menuItemDezinstalacja);
	    	 menu.add(menuItemOProgramie);
	    	 menu.add(menuItemZakoncz);
	    	 
	    	 frame.setJMenuBar(menuBar);
	    	 // Two equal columns: controls on the left, and logo, progress and status on the
	    	 // right.
	    	 PanelBody = new JPanel(new GridLayout(0,2));
	    	 PanelBody.setBackground(Color.white);
	    	 
	    	 PanelObslugi=new JPanel();
	    	 PanelObslugi.setBackground(Color.white);
	    	 PanelWygladu = new JPanel();
	    	 PanelWygladu.setBackground(Color.white);
	    	 PanelObslugi.setLayout(new GridLayout(4, 1));
	    	 PanelPrzyciskow=new JPanel();
	    	 PanelPrzyciskow.setBackground(Color.white);
	    	 PanelPrzyciskow.setLayout(new FlowLayout(FlowLayout.LEFT));
	    	 
	    	 bWybierzPlik = new TakButon("Wybierz plik");
	    	 bWybierzPlik.addActionListener(this);
	    	 
	    	 bExportujDo = new TakButon("Eksportuj do...");
	    	 bExportujDo.addActionListener(this);
	    	 
	    	 PanelPrzyciskow.add(bWybierzPlik);
	    	 PanelPrzyciskow.add(bExportujDo);
	    	 
	    	 // Tworze Panel obslugi
	    	 PanelCheckboxow=new JPanel(new FlowLayout(FlowLayout.LEFT));
	    	 PanelCheckboxow.setBackground(Color.white);
	    	 // Tworze RadioBox dla bazy europejskiej
	    	 chBazaEuropejska = new JRadioButton("Sprawdź bazę portalu VIES");
	    	 chBazaEuropejska.addActionListener(this);
	    	 
	    	 chBazaPolska = new JRadioButton("Sprawdź bazę portalu Ministerstwa Finansów");
	    	 chBazaPolska.addActionListener(this);
	    	 
	    	 chBazaEuropejska.setBackground(Color.white);
	    	 PanelCheckboxow.add(chBazaEuropejska);
	    	 chBazaPolska.setBackground(Color.white);
	    	 PanelCheckboxow.add(chBazaPolska);
	    	 
	    	 // Tworze Panel dla przycisku Rozpocznij
	    	 bRozpocznij = new TakButon("Rozpocznij");
	    	 bRozpocznij.addActionListener(this);
	    	 PanelRozpocznij=new JPanel(new FlowLayout(FlowLayout.LEFT));
	    	 PanelRozpocznij.setBackground(Color.white);
	    	 PanelRozpocznij.add(bRozpocznij);
	    	
	        JPanel p=new JPanel();
	        p.setBackground(Color.white);
	    	 p.setPreferredSize(new Dimension(10,10));
	    	 PanelObslugi.setBorder(BorderFactory.createEmptyBorder(40, 0, 0, 20));
	    	 // Dodaje gotowe moduly do panelu obslugi
	    	 PanelObslugi.add(PanelPrzyciskow);
	    	 PanelObslugi.add(PanelCheckboxow);
	    	 PanelObslugi.add(PanelRozpocznij);
	    	 JPanel DoPrawejStrony = new JPanel();
	    	 
	    	
	    	 
	    	 ikonaProgramu = new JLabel(logo);
	    	 postep = new JProgressBar(0,105);
	    	 postep.setBackground(Color.white);
	    	 
	    	 postep.setValue(0);
	    	 postep.setStringPainted(true);
	    	 postep.setPreferredSize(new Dimension(350, 25));
	    	 PanelWygladuGora = new JPanel();
	    	 PanelWygladuGora.add(ikonaProgramu);
	    	 PanelWygladuGora.add(postep);
	    	 labelStan = new JLabel("Oczekuje na dane");
	    	 PanelWygladuGora.add(labelStan);
	    	 PanelWygladu.setLayout(new GridLayout(2, 0));
	    	 PanelWygladuDol = new JPanel();
	    	labelNieaktywneNipy=new JLabel("");
	    	labelNieaktywneNipy.setSize(PanelWygladuGora.getSize());
	    	PanelWygladuDol.setLayout(new GridLayout(4, 0));
	    	PanelWygladuDol.setBackground(Color.WHITE);
	    	JPanel PanelWygladuDolLabel=new JPanel();
	    	PanelWygladuDolLabel.setBackground(Color.WHITE);
	    	PanelWygladuDolLabel.add(labelNieaktywneNipy);
	    	JPanel PanelWygladuDolPrzycisk=new JPanel();
	    	
	    	// Tworze przycisk ONKONCEZENIU
    		bWyniki = new TakButon("Zobacz wyniki");
    		bWyniki.addActionListener(this);
    		bWyniki.setPreferredSize(new Dimension(150,35));
    		bWyniki.setVisible(false);
    		PanelWygladuDolPrzycisk.setBackground(Color.WHITE);
    		PanelWygladuDolPrzycisk.add(bWyniki);
	    	PanelWygladuDol.add(PanelWygladuDolLabel);
	    	PanelWygladuDol.add(PanelWygladuDolPrzycisk);
	    	PanelWygladuGora.setBackground(Color.WHITE);
	    	PanelWygladu.add(PanelWygladuGora);
	    	PanelWygladu.add(PanelWygladuDol);
	    	
	    
	    	 
	    	 
	    	 PanelStopka = new JPanel();
	    	 PanelStopka.setPreferredSize(new Dimension(20,20));
	    	 PanelBody.add(PanelObslugi);
	    	 PanelBody.add(PanelWygladu);
	    	 frame.getContentPane().add(PanelBody);
	    	 JLabel prawaAutorskie=new JLabel("Prawa autorskie: Copyright Przykladowa Firma. Wszelkie prawa zastrzeżone.");
	    	 PanelStopka.add(prawaAutorskie);
	    	 PanelStopka.setPreferredSize(new Dimension(rozmiaryOkna[0], 50));
	    	 PanelStopka.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
	    	 frame.getContentPane().add(PanelStopka, BorderLayout.SOUTH);
	    	 frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    		 // The frame is shown first, then resizing is turned off and both the minimum and
	    		 // maximum size are set from rozmiaryOkna, so the window keeps 875 by 490.
	    		 frame.setVisible(true);
	    	 frame.setResizable(false); 
	         frame.setMinimumSize( new Dimension(rozmiaryOkna[0], rozmiaryOkna[1]) );
	         frame.setMaximumSize( new Dimension(rozmiaryOkna[0], rozmiaryOkna[1]) );
	    }
	    
	    @Override
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			// Start is matched on both the source and the current label, because the same button
			// reads Zakończ once a run begins and is then handled by the stop branch below.
			if(source==bRozpocznij && ((bRozpocznij.getText()).equals("Rozpocznij"))){
				// Checks run in order: a data file must be chosen, its name must contain one of
				// four extensions, a report directory must be set, the user's VAT number must
				// exist, and a database must be selected; the first failure shows an error dialog
				// and nothing starts. The extension test uses contains and is case sensitive, so
				// dane.xlsx passes while DANE.CSV is refused.
				if(plikDane==null){
					JOptionPane.showMessageDialog(null, "Wybierz Plik JPK", "Nie wybrano Pliku", JOptionPane.ERROR_MESSAGE);
				}else if(plikDane.getName().contains(".xls") || plikDane.getName().contains(".csv") || plikDane.getName().contains(".xml")|| plikDane.getName().contains(".txt")){
					if(plikDoRaportu==null){
						JOptionPane.showMessageDialog(null, "Wybierz katalog w którym chcesz umieścić raporty", "Nie podałeś katalogu do roportów", JOptionPane.ERROR_MESSAGE);
					}else if(Main.nipUzytkownika==null){
						JOptionPane.showMessageDialog(null, "Plik > ustawienia > ustawienia" , "Nie podałes numeru VAT", JOptionPane.ERROR_MESSAGE);
					}else if(chBazaEuropejska.isSelected()){
						labelStan.setText("Czytam dane z pliku");
						frame.repaint();
					 	// The reader gets the file both in its constructor and in
					 	// czytajDanezPliku; if reading throws, the error is only printed and the
					 	// run continues with whatever lists the reader then returns.
					 	xr = new XMLReader(plikDane);
				        try {
				        	labelStan.setText("Czytam dane z pliku");
				        	xr.czytajDanezPliku(plikDane);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				        listaBlednychNipow= xr.pobierzBledneNipy();
				        listaNipow= xr.pobierzNipy();
				        frame.repaint();
				        // Both lists go to the EU controller as read, without the filtering done
				        // in the Polish branch.
				        odpytajBazeEuropa();
					}else if(chBazaPolska.isSelected()){
						labelStan.setText("Czytam dane z pliku");
						frame.repaint();
					 	xr = new XMLReader(plikDane);
				        try {
							xr.czytajDanezPliku(plikDane);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
				        listaBlednychNipow= xr.pobierzBledneNipy();
				        listaNipow= xr.pobierzNipy();
				        // Filtering and deduplication for the Polish database happen inside
				        // odpytajBazePolska.
				        odpytajBazePolska();
					}else{
						JOptionPane.showMessageDialog(null, "Nie wybrałeś bazy do odpytania", "Wybierz Bazę", JOptionPane.ERROR_MESSAGE);
					}
				}else{
					JOptionPane.showMessageDialog(null, "Złe rozszerzenie dostępne rozszerzenia to CSV, XLS, XML , TXT", "Będne rozszerzenie", JOptionPane.ERROR_MESSAGE);
				}
				
			}else if(source==bWyniki){
				// Desktop.open hands the directory to the system file manager.
				if(plikDoRaportu==null){
					JOptionPane.showMessageDialog(null, "Wybierz katalog w którym chcesz umieścić raporty", "Nie podałeś katalogu do roportów", JOptionPane.ERROR_MESSAGE);
				}else{
					try {
						Desktop.getDesktop().open(plikDoRaportu);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}else if(source==bRozpocznij && ((bRozpocznij.getText()).equals("Zakończ"))){
				// Only clears the shared flag; the worker thread is not interrupted or joined
				// here, and the button label is left as it is.
				odpytujBazy=false;
			}else if(source==bWybierzPlik){
				
				fc = new JFileChooser();
				fc.setDialogTitle("Wybierz plik JPK z danymi");
				int returnVal = fc.showOpenDialog(frame);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					plikDane = fc.getSelectedFile();
				    // Choosing an input file always resets the report directory to that file's
				    // folder, overriding an earlier export choice.
				    plikDoRaportu=new File(plikDane.getParent());
				    System.out.println(plikDoRaportu.getPath());
				    System.out.println("Opening: " + plikDane.getName());
				} else {
				    System.out.println("Open command cancelled by user.");
				}
			}else if(source==bExportujDo){
				System.out.println("File Choser wybieram xml");
				fc = new JFileChooser();
				fc.setDialogTitle("Wybierz katalog do którego zostanie zapisany raport");
				// Directories only, so the selected File is the folder for reports.
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = fc.showOpenDialog(frame);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					plikDoRaportu = fc.getSelectedFile();
				    zapiszUstawienia("plikDoRaportu", fc.getSelectedFile().getAbsolutePath());
				    System.out.println("Opening: " + plikDoRaportu.getName());
				} else {
				    System.out.println("Open command cancelled by user.");
				}				
				
			}else if(source==menuItemZakoncz){
				System.exit(0);
			}else if(source==menuItemOProgramie){
				pokazTeksLicencji(frame);
			}else if(source==menuNumerKolumny){
				String ret=JOptionPane.showInputDialog("Podaj Numer kolumny do odpytania");
				if(ret!=null && !ret.equals("")){
					Main.kolumnaNumer=Integer.parseInt(ret);
				}
			}
			else if(source==menuItemUstawienia){
				pokazOknoUstawien(frame);	
			}else if(source==chBazaEuropejska){
				// Selecting one database deselects the other.
				chBazaPolska.setSelected(false);
			}else if(source==chBazaPolska){
				chBazaEuropejska.setSelected(false);
			}else if(source==menuItemDezinstalacja){
				System.out.println("dezaktywacja licencji");
				  // Nie is preselected; showOptionDialog returns the index of the pressed option,
				  // 0 for Tak, or -1 if the dialog is closed.
				  Object[] opcje = { "Tak", "Nie", "Anuluj" };
				  int ret = JOptionPane.showOptionDialog(frame, "Czy na pewno, chcesz dezaktywować licencje?", 
				        "Dezaktywacja programu", JOptionPane.DEFAULT_OPTION, 
				        JOptionPane.QUESTION_MESSAGE, null, opcje, opcje[1]);
				  
				  System.out.println(ret);
				  // The program exits once the request returns normally, whatever the server
				  // replied; an IOException is printed and the program keeps running.
				  if(ret==0){
					  try {
						dezaktywujLicencje();
						System.exit(0);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					  
				  }
			}
}
	    
	    /**
	     * Posts the stored activation number and key plus a machine identifier as a form and reads
	     * the whole reply. When the reply contains Usunieto, it marks the licence as not active in
	     * preferences.
	     */
	    private void dezaktywujLicencje() throws IOException{
	    	String url = "https://validator.example/aktywacja/dezaktywacja.php";
			URL obj = new URL(url);
			// Reads from the same preferences node that pokazOknoUstawien and zapiszUstawienia
			// write to.
			Preferences myfilePrefs = Preferences.userRoot();
			myfilePrefs = myfilePrefs.node("com.myapp.preference.staticPreferenceLoader");
			
			// Missing keys fall back to the literal text not found, which is then sent as is.
			String nipAktywacyjny = myfilePrefs.get("nipAktywacyjny","not found");
			String klucz = myfilePrefs.get("klucz","not found");
			
			String USER_AGENT = "Mozilla/5.0";
			
			// The identifier is the plain concatenation of OS name, OS version, home directory and
			// architecture with no separator, so it stays the same only while all four do.
			String identyfikator = System.getProperty("os.name")+System.getProperty("os.version")+System.getProperty("user.home")+System.getProperty("os.arch");
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			// optional default is GET
			con.setRequestMethod("POST");

			//add request header
			con.setRequestProperty("User-Agent", USER_AGENT);
			con.setRequestProperty("Accept-Language", "en-US");

			String urlParameters = "nip=" +nipAktywacyjny+ "&identyfikator="+identyfikator+"&klucz="+klucz;

			System.out.println("---------------------------------");
			// Send post request
			con.setDoOutput(true);
			// Getting the output stream of a connection with output enabled starts the POST;
			// closing it ends the body before the response code is read.
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// getResponseCode waits for the reply; getInputStream below throws an IOException for
			// error status codes, and that exception reaches actionPerformed.
			int responseCode = con.getResponseCode();
			System.out.println("Response Code : " + responseCode);

			BufferedReader in = new BufferedReader(
			        new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuffer response = new StringBuffer();

			String inputLine;
			// Lines are joined without separators, so the marker test runs on one string.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();

			//print result

			String str="";
			str=response.toString();
			System.out.println(str);
			// Setting aktywacja back to not found is the only change to preferences; any other
			// reply leaves them untouched.
			if(str.contains("Usunieto")){
				myfilePrefs.put("aktywacja","not found");
			}
			
	    	
	    }
	    
	    /**
	     * Opens a separate window showing a licence text bundled on the classpath, choosing the
	     * Windows variant when os.name contains Windows.
	     */
	    private void pokazTeksLicencji(JFrame ramka){
	    	JFrame oknoLicencji =new JFrame("O Programie");
	    	JPanel panel=new JPanel();
	    	JTextField tf=new JTextField("Your text here");
	    	JTextArea ta=new JTextArea();
	    	
	    	String systemName=System.getProperty("os.name");
	    	InputStream in ;
	    	if(systemName.contains("Windows")){
	    		 in =Main.class.getResourceAsStream("/settings/licensjaWindows.txt");
	    	}else{
	    		 in =Main.class.getResourceAsStream("/settings/licencja.txt");
	    	}
	    	BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    	String line;
	    	String licencja="";
	    	try {
				// Each line gets a newline added back, because readLine strips line endings.
				while ((line = br.readLine()) != null) {
					licencja += line;
					licencja +="\n";	
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
	    	try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        ta.setText(licencja);
	        System.out.println(licencja);
	    	ta.setEditable(false);
	    	JScrollPane scroll = new JScrollPane (ta);
	    	panel.add(scroll);
	    	oknoLicencji.getContentPane().add(scroll);
	    	 oknoLicencji.pack();
	    	 oknoLicencji.setVisible(true);
	    }
	    
	    /**
	     * Splits listaNipow into numbers to query and rejected numbers, then runs a
	     * PolishDataControler on a new thread so the event thread returns at once. For entries PL
	     * 111 (valid), PL 111 again and DE 222, the query list is [PL 111] and the rejected list
	     * is [DE 222], followed by every entry of listaBlednychNipow.
	     */
	    private void odpytajBazePolska(){
	    	bRozpocznij.setText("Zakończ");
	    	labelStan.setText("Czytam numery VAT z pliku");
	    	ArrayList<Nip> blednePolskieNipy=new ArrayList();
	    	ArrayList<Nip> polskieNipyDoOdpytania=new ArrayList();
	    	for(Nip nip:listaNipow){
	    		// An entry is queried only if nipValidator accepts its number and its prefix is
	    		// PL; anything else, valid foreign numbers included, goes to the rejected list.
	    		if(nip.nipValidator(nip.nip)==true && nip.przedrostek.equals("PL")){
	    			if(nip.przedrostek.equals("PL")){
	    				
	    				boolean dodaj=true;
	    				// Duplicates are dropped by a linear scan comparing nip strings, keeping
	    				// the first occurrence; the work grows with the square of the entry count.
	    				for(Nip nip2:polskieNipyDoOdpytania){
	    					if(nip2.nip.equals(nip.nip)){
	    						dodaj=false;
	    						break;
	    					}
	    				}
	    				if(dodaj==true){
    						polskieNipyDoOdpytania.add(nip);
    						dodaj=true;
    					}
	    			}
	    			System.out.println("Dobry nip " + nip.nip);
	    			
	    		}else{
	    			blednePolskieNipy.add(nip);
	    			System.out.println("Zły nip " + nip.nip);
	    		}
	    	
	    	}
	    	// Numbers the reader already rejected are added after the ones rejected here.
	    	for(Nip nip: listaBlednychNipow){
    			blednePolskieNipy.add(nip);
    		}
	    	PolishDataControler pc=new PolishDataControler(polskieNipyDoOdpytania, blednePolskieNipy, sterownik, plikDoRaportu, labelStan, postep);
	    	Thread t= new Thread(pc);
	    	t.start();
	    	
	    }
	    
	    /**
	     * Passes the lists as read, starts the controller on its own thread so the event thread
	     * returns at once, and keeps that thread in europaWatek.
	     */
	    private void odpytajBazeEuropa(){
			bRozpocznij.setText("Zakończ");
			ec = new EuropaDataControler(plikDoRaportu, listaNipow, listaBlednychNipow, postep, labelStan, plikDoRaportu);
			// Tworze watek
			europaWatek = new Thread(ec);
			// wystartuj watek
			europaWatek.start();
		}
	    
	    
	    /**
	     * Treats each line of a classpath resource as a report path; every line replaces
	     * plikDoRaportu, so the last line wins and an empty file leaves it unchanged.
	     */
	    public void czytajUstawienia(){
			 try {
				 File f= new File(GUI.class.getResource("/settings/plikDoRaportu").getPath());
				 BufferedReader br = new BufferedReader(new FileReader(f));
				 String line;
					while ((line = br.readLine()) != null) {
						plikDoRaportu = new File(line);
					}
				
					br.close();
			 } catch (IOException e) {
					e.printStackTrace();
				}
		 }
	    
	    /**
	     * Stores the path under the key plik in the shared preferences node.
	     */
	    private void zapiszUstawienia(String nazwa, String sciezkaPliku){
	    	
			Preferences prefsRoot = Preferences.userRoot();
			Preferences myPrefs = prefsRoot.node("com.myapp.preference.staticPreferenceLoader");
			myPrefs.put("plik", sciezkaPliku);
	    }
	    
	    /**
	     * Builds a two-column form with labels on the left and inputs on the right. The rows line
	     * up because both grids have one column and four rows, and the empty fourth label sits
	     * beside the PDF checkbox. Fields are prefilled from Main.nipUzytkownika, from
	     * Main.kolumnaNumer when it is above 0, and from robPdf.
	     */
	    private void pokazOknoUstawien(JFrame frame){
			JPanel p = new JPanel(new BorderLayout(5,5));
			// nazwy kolumn
			JPanel labels = new JPanel(new GridLayout(0,1,4,4));
			labels.add(new JLabel("Numer VAT pytającego", SwingConstants.RIGHT));
			labels.add(new JLabel("Prefix Pytającego", SwingConstants.RIGHT));
			labels.add(new JLabel("Numer kolumny (opcjonalne)", SwingConstants.RIGHT));
			labels.add(new JLabel("", SwingConstants.RIGHT));
			JCheckBox pdf = new JCheckBox("Zapisuj PDF");
			p.add(labels,BorderLayout.WEST);
			JPanel controls = new JPanel(new GridLayout(0,1,3,4));
			JTextField Tnip = new JTextField();
			controls.add(Tnip);
			JTextField Tprzedrostek = new JTextField();
			JTextField TnumerKolumny = new JTextField();
			if(Main.nipUzytkownika!=null){
				Tnip.setText(Main.nipUzytkownika.nip);
				Tprzedrostek.setText(Main.nipUzytkownika.przedrostek);
			}if(Main.kolumnaNumer>0){
				TnumerKolumny.setText(""+Main.kolumnaNumer);
			}if(robPdf==true){
				pdf.setSelected(true);
			}
			controls.add(Tprzedrostek);
			controls.add(TnumerKolumny);
			controls.add(pdf);
			p.add(controls,BorderLayout.CENTER);
			// The dialog blocks until closed, and the fields are read afterwards however it was
			// closed, so closing it with the window button still applies the edits.
			JOptionPane.showMessageDialog(frame, p,"Ustawienia",JOptionPane.QUESTION_MESSAGE);
			// wyciagam numery etc.
			String nipUz = Tnip.getText();
			String prefUz = Tprzedrostek.getText();
			String NumerKol = TnumerKolumny.getText();
			if(!(NumerKol==null || NumerKol.isEmpty())){
				// A non-numeric entry keeps the column as it was; the VAT and PDF settings below
				// are still applied.
				try {
					int nk=Integer.parseInt(NumerKol);
					Main.kolumnaNumer=nk;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// The VAT number is saved only when both fields are filled and the remote check
			// reports it active; it then goes to preferences and replaces Main.nipUzytkownika. A
			// network error is printed and leaves the old number in place.
			if(!(nipUz==null || nipUz.isEmpty()) && !(prefUz==null || prefUz.isEmpty())){
				try {
					if(sprawdzNumerNip(nipUz,prefUz)==true){
						Preferences prefsRoot = Preferences.userRoot();
						Preferences myPrefs = prefsRoot.node("com.myapp.preference.staticPreferenceLoader");
						myPrefs.put("nip", nipUz);
						myPrefs.put("przedrostek", prefUz);
						Main.nipUzytkownika=new Nip(nipUz, prefUz, 0, nipUz);
					}else{
						// informacja, że numer nip nie zostal zweryfikowany.
						JOptionPane.showMessageDialog(frame, "Podałeś błędny numer VAT");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The PDF flag follows the checkbox every time the dialog closes, whatever the outcome
			// of the VAT check.
			if(pdf.isSelected())
				robPdf=true;
			else 
				robPdf=false;
		}
	    
	    public void zakonczDzialanie(){
	    	System.exit(0);
	    }
	    /**
	     * This posts a form and decides by searching the reply text: only an active number is
	     * accepted. The queried number is fixed, and only the requester prefix and number come
	     * from the arguments. HTTP errors and network failures surface as exceptions.
	     */
	    private boolean sprawdzNumerNip(String nip, String pref) throws Exception{
	    	
	    	String url = "http://ec.europa.eu/taxation_customs/vies/vatResponse.html?locale=pl";
			URL obj = new URL(url);

			String USER_AGENT = "Mozilla/5.0";

			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			// optional default is GET
			con.setRequestMethod("POST");

			//add request header
			con.setRequestProperty("User-Agent", USER_AGENT);
			con.setRequestProperty("Accept-Language", "en-US");

			String urlParameters = "memberStateCode=PL&number=6340027573&traderName=" +
			"&traderStreet=&traderPostalCode=&traderCity=&requesterMemberStateCode="
					+pref+ "&requesterNumber="+nip+"&action=check&check=Verify";

			System.out.println("---------------------------------");
			System.out.println(urlParameters);
			// Send post request
			con.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			int responseCode = con.getResponseCode();
			System.out.println("Response Code : " + responseCode);

			BufferedReader in = new BufferedReader(
			        new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuffer response = new StringBuffer();

			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();

			//print result

			String str="";
			str=response.toString();
			System.out.println(str);
			// Active is tested first; a page with neither phrase, such as a form error page,
			// counts as not verified, just like an inactive number.
			if(str.contains("Tak, numer VAT aktywny")){
				System.out.print("Numer vat aktywny");
				return true;
			}else if(str.contains("Nie, numer VAT nieaktywny")){
				System.out.print("Numer vat nieaktywny");
				return false;
			}else{
				System.out.print("Numer vat zły");
				return false;
			}
			
	    }
	    
}
