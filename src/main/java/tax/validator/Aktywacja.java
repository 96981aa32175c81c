/*
 * Shows a fixed-size Swing window where the user enters a VAT number and picks an install
 * directory, then activates and installs the program. On "Instaluj", a key is derived from the VAT
 * number as the SHA-1 hex of its MD5 hex. The number, a machine identifier and the key are POSTed
 * to an activation endpoint, and the reply text is scanned for known markers. Only a reply
 * containing "Aktywowano" leads to installation: folders are created, a bundled jar is copied, the
 * key and number are saved to user Preferences, and the JVM exits. The chooser, the path field and
 * the installer share the directory through fileSciezka.
 */
package tax.validator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class Aktywacja implements ActionListener{

    public JFrame oknoAktywacyjne;
    public TakButon bInstaluj;
    public JLabel lNipUzytkownika,lSziezkaInstalacji; 
    public JTextField tNipUzytkownika,tSciezka;
    public JFileChooser chSziezkaInstalacji;
    public TakButon bSciezkaInstalacji; 
    
    
    JPanel panelInstalacji,panelNip,panelSciezka,panelPrzyciskow;
  
    public File fileSciezka;
    public JPanel panelWyswietlaniaSciezki;
    /**
     * Raw concatenation of OS name, OS version, home directory and architecture, with no
     * separators or hashing; it is sent URL-encoded with each activation request.
     */
    String identyfikator;
    
    /**
     * Width and height are applied as both the minimum and the maximum size, so together with
     * setResizable(false) the window stays 500x500.
     */
    int rozmiaryOkna[] = {500,500};

    
    public Aktywacja() {
        inicjujKomponenty();
        // The identifier is assigned only after the window is built and shown.
        identyfikator = System.getProperty("os.name")+System.getProperty("os.version")+System.getProperty("user.home")+System.getProperty("os.arch");
    }

    private void inicjujKomponenty() {
        
        // The default install location is the user's home directory; it is displayed in tSciezka
        // until a directory is chosen.
        String path = System.getProperty("user.home");
        fileSciezka = new File(path);
        
        oknoAktywacyjne = new JFrame("Aktywacja programu VAT ID VALIDATOR");
        
        
    	bInstaluj = new TakButon("Instaluj");
    	bInstaluj.addActionListener(this);
    	    	
    	lNipUzytkownika = new JLabel("Podaj swój numer VAT");
        lNipUzytkownika.setPreferredSize(new Dimension(250,30));
        
        lSziezkaInstalacji = new JLabel("Gdzie zainstalować program");
        lSziezkaInstalacji.setPreferredSize(new Dimension(250,30));
    	
        chSziezkaInstalacji = new JFileChooser();
    	
    	bSciezkaInstalacji = new TakButon("Podaj ścieżkę");
    	bSciezkaInstalacji.addActionListener(this);
    	
    	tNipUzytkownika = new JTextField();
        tNipUzytkownika.setPreferredSize(new Dimension(150,30));    	
        
        
        panelInstalacji = new JPanel();
        panelNip = new JPanel();
            
        panelInstalacji.setBackground(Color.white);
        // Four rows with columns computed by the layout; the four panels added below each fill one
        // row, in order.
        panelInstalacji.setLayout(new GridLayout(4,0));
        
        
        panelNip.add(lNipUzytkownika);
        panelNip.add(tNipUzytkownika);
        panelNip.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelNip.setBackground(Color.WHITE);
        
        panelSciezka = new JPanel();
        panelSciezka.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelSciezka.setBackground(Color.WHITE);
        panelSciezka.add(lSziezkaInstalacji);
        panelSciezka.add(bSciezkaInstalacji);
        
        panelWyswietlaniaSciezki = new JPanel();
        panelWyswietlaniaSciezki.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelWyswietlaniaSciezki.setBackground(Color.WHITE);
        
        tSciezka = new JTextField("sciezka");
        tSciezka.setPreferredSize(new Dimension(400,30));
        tSciezka.setBackground(new Color(236,233,216));
        // Read-only, so the path changes only through the chooser; installation later reads the
        // path back from this field.
        tSciezka.setEditable(false);
        tSciezka.setText(fileSciezka.getAbsolutePath());
        panelWyswietlaniaSciezki.add(tSciezka);
        
        
        
        panelPrzyciskow = new JPanel();
        panelPrzyciskow.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelPrzyciskow.setBorder(new EmptyBorder(0,0,0,40));
        panelPrzyciskow.setBackground(Color.WHITE);
        
        // An empty 250-pixel label pushes the button right, lining it up under the input fields,
        // which sit after 250-pixel labels.
        JLabel l = new JLabel();
        l.setPreferredSize(new Dimension(250,30));
        
        panelPrzyciskow.add(l);
        panelPrzyciskow.add(bInstaluj);
        
                
        panelInstalacji.add(panelNip);
        panelInstalacji.add(panelSciezka);
        
        panelInstalacji.add(panelWyswietlaniaSciezki);
        panelInstalacji.add(panelPrzyciskow);
        panelInstalacji.setBorder(new EmptyBorder(20,20,0,0));
        
        
        oknoAktywacyjne.getContentPane().add(panelInstalacji);
        oknoAktywacyjne.setMinimumSize(new Dimension(rozmiaryOkna[0],rozmiaryOkna[1]));
        oknoAktywacyjne.setMaximumSize(new Dimension(rozmiaryOkna[0],rozmiaryOkna[1]));
        
        oknoAktywacyjne.setVisible(true);
        // Closing the activation window ends the whole application.
        oknoAktywacyjne.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        oknoAktywacyjne.setResizable(false);
    	
    }
    


    @Override
    public void actionPerformed(ActionEvent e) {
       // Both buttons share this listener and are told apart by the identity of the event source.
       if(e.getSource()==bSciezkaInstalacji)
        {
            
            
            // A fresh chooser is made on each click and limited to directories.
            chSziezkaInstalacji = new JFileChooser();
            chSziezkaInstalacji.setDialogTitle("Podaj scieżkę gdzie ma zostać zainstalowany program");
            chSziezkaInstalacji.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            
            int returnVal = chSziezkaInstalacji.showOpenDialog(oknoAktywacyjne);

	        // On cancel or error, fileSciezka and the field keep their previous value and only a
	        // console message is printed.
	        if (returnVal == JFileChooser.APPROVE_OPTION) 
	        {
	            
	            fileSciezka = chSziezkaInstalacji.getSelectedFile();
	            tSciezka.setText(fileSciezka.getAbsolutePath());
	            
	            
	        }
		else
		{
		    System.out.println("Nie mogę otworzyć tego pliku");
		} 
            
        }
       
       else if(e.getSource()==bInstaluj)
        {
            
           // Only completely empty input is rejected; whitespace or any other text goes to the
           // server unchecked.
           if(tNipUzytkownika.getText().equals(""))
           {
               JOptionPane.showMessageDialog(oknoAktywacyjne, "Nie podałeś numeru VAT", "Podaj numer VAT", JOptionPane.ERROR_MESSAGE);
               
           }
           
           else
           {
               try
               {
                   // Rebuilds the target from the displayed text, which is either the home
                   // directory or the last chosen directory.
                   fileSciezka = new File(tSciezka.getText().toString());
                   aktywacjaProgramu(tNipUzytkownika.getText().toString());
                    
               }
                   
               catch(Exception ev)
               {
                   // Any network, HTTP or installation failure ends here, printed to the console,
                   // with no dialog, leaving the window open.
                   ev.printStackTrace();
               }
           }    
           
            
        }        
        
    }

    /**
     * Sends the activation request, reads the whole reply as one string, and either installs or
     * shows a dialog depending on which marker the reply contains.
     */
    private void aktywacjaProgramu(String nip) throws Exception{
        final String url = "http://activation.example/aktywacja/index.php";  
        URL obj = new URL(url);
        
        String USER_AGENT = "Mozilla/5.0";
        String urlParameters;
        
        String klucz = GenerujKlucz(nip);
        
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

    			//add request header
    	con.setRequestMethod("POST");
    	con.setRequestProperty("User-Agent", USER_AGENT);
    	con.setRequestProperty("Accept-Language", "en-US");

        // nip and identyfikator are URL-encoded, but the key is not; it needs no encoding because
        // it holds only lowercase hex characters.
        urlParameters = "nip="+URLEncoder.encode(nip,"UTF-8")+"&identyfikator="+URLEncoder.encode(identyfikator,"UTF-8")+"&klucz="+klucz;

        System.out.println("---------------------------------");
        // Send post request
        con.setDoOutput(true);
        // The body must be written before getResponseCode, which completes the request and reads
        // the status.
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.writeBytes(urlParameters);
        wr.flush();
        wr.close();
        
        int responseCode = con.getResponseCode();
        System.out.println("Post parameters : " + urlParameters);
        System.out.println("Response Code : " + responseCode);
 
        // For HTTP error statuses getInputStream throws an IOException, so the marker checks run
        // only on successful replies.
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
        String inputLine;
        StringBuffer response = new StringBuffer();
         
        // readLine strips line breaks, so the markers are searched in the joined text.
        while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
        }
        in.close();

        String str = "";   
        str = response.toString();

        System.out.println(str);


        // Matching uses contains, so order decides: a reply holding "Aktywowano" installs even if
        // it also holds another marker.
        if(str.contains("Aktywowano"))
        {
            

            instalujProgram(klucz,nip,fileSciezka);
        }
        else if(str.contains("Bledny klucz"))
        {
            JOptionPane.showMessageDialog(oknoAktywacyjne, "Nie można aktywować programu, sprawdź czy podałeś poprawny numer VAT", "Będny klucz", JOptionPane.ERROR_MESSAGE);
        }

        else if(str.contains("Juz aktywny"))
        {
            JOptionPane.showMessageDialog(oknoAktywacyjne, "Nie można aktywować programu program został już wcześniej aktywowany", "Program został już wcześniej aktywowany", JOptionPane.ERROR_MESSAGE);
        }
        
        else
        {
            JOptionPane.showMessageDialog(oknoAktywacyjne, "Nieznany błąd proszę o kontakt z administratorem", "Nieznany Błąd", JOptionPane.ERROR_MESSAGE);
        }
        
    
    }


   /**
    * Creates "VAT ID Validator" and its "settings" subfolder under the chosen directory, copies
    * the bundled jar into the first, then records activation in Preferences and exits.
    */
   private void instalujProgram(String klucz, String nip,File file)
    {
        System.out.println("Instaluje Program");
        Path p = Paths.get(file.getAbsolutePath()+File.separator+"VAT ID Validator");
        
        if (!Files.exists(p)) 
        {
            // mkdir creates only the last path level, so the chosen directory must already exist;
            // the following createNewFile returns false for an existing path and changes nothing.
            new File(file.getAbsolutePath()+File.separator+"VAT ID Validator").mkdir();
            try
            {
                new File(file.getAbsolutePath()+File.separator+"VAT ID Validator").createNewFile();
            }
            catch(IOException ex)
            {}
        }
        
        Path pUstawienia = Paths.get(file.getAbsolutePath()+File.separator+"VAT ID Validator"+File.separator+"settings");
        
        if (!Files.exists(pUstawienia)) 
        {
            new File(file.getAbsolutePath()+File.separator+"VAT ID Validator"+File.separator+"settings").mkdir();
            try
            {
                new File(file.getAbsolutePath()+File.separator+"VAT ID Validator"+File.separator+"settings").createNewFile();
            }
            catch(IOException ex)
            {}
        }

    File plik = new File(p.toString());
    plik = new File(p.toString());

    // Reads the jar from the classpath; if the resource is absent, the stream is null and the read
    // below throws a NullPointerException. That exception is not caught here and reaches
    // actionPerformed before any preferences are written.
    InputStream fis2 = Main.class.getResourceAsStream("/sterownik/VAT ID Validator.jar");
        
      try 
     {
    FileOutputStream fos = new FileOutputStream(plik+File.separator+"VAT ID Validator.jar");

 // Now write the file:-

           byte[] buffer = new byte[1024];
            int noOfBytes = 0;

            // read returns -1 at end of stream; each chunk of up to 1024 bytes is written with its
            // actual length.
            while ((noOfBytes = fis2.read(buffer)) != -1) {
                fos.write(buffer, 0, noOfBytes);
            }
            fis2.close();
            fos.close();

     }
     catch (IOException e) {
				// An I/O failure during the copy is only printed; execution continues to save the
				// preferences and report success.
				e.printStackTrace();
			}
                                

            // Activation state, key and number go to a fixed node under the per-user preferences
            // root.
            Preferences prefsRoot = Preferences.userRoot();
            Preferences myPrefs = prefsRoot.node("com.myapp.preference.staticPreferenceLoader");
            myPrefs.put("aktywacja", "aktywny");
            myPrefs.put("klucz",klucz);
            myPrefs.put("nipAktywacyjny", nip);

            JOptionPane.showMessageDialog(this.oknoAktywacyjne, "Instalacja zakończona sukcesem. Zamknij okno i uruchom program", "Instalacja zakończona sukcesem", JOptionPane.ERROR_MESSAGE);
            // showMessageDialog blocks, so the JVM exits only after the dialog is dismissed.
            System.exit(0);

    
    }


    
   /**
    * Returns the SHA-1 of the UTF-8 bytes as 40 lowercase hex characters, or "" if hashing fails.
    */
   private String encryptPassword(String password)
   {
        String sha1 = "";
        try
        {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            crypt.update(password.getBytes("UTF-8"));
            sha1 = byteToHex(crypt.digest());
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return sha1;
    }
    
    private String byteToHex(final byte[] hash)
    {
        Formatter formatter = new Formatter();
        for (byte b : hash)
        {
            // Formatter turns a negative byte into its unsigned value, so each byte gives exactly
            // two digits: -1 gives "ff" and 10 gives "0a".
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }
    
    
    
    private String md5(String input) throws NoSuchAlgorithmException 
    {
      MessageDigest mDigest = MessageDigest.getInstance("MD5");
    // Uses the platform default charset, unlike the UTF-8 used for SHA-1, so non-ASCII input can
    // hash differently on different systems.
    byte[] result = mDigest.digest(input.getBytes());
    StringBuffer sb = new StringBuffer();
     for (int i = 0; i < result.length; i++) 
     {
        // Adding 0x100 yields 256..511, which is always three hex digits, and substring(1) drops
        // the leading "1". For example, byte 0x0a becomes 266, then "10a", then "0a".
        sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
     }

    return sb.toString();
    }
    
    /**
     * The key is SHA-1(hex MD5(nip)), so a number always maps to the same 40-character hex string.
     * If MD5 is unavailable, the SHA-1 of the raw number is returned instead.
     */
    public String GenerujKlucz(String nip)
    {
        
        try
        {
            nip = md5(nip);
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        
       
       nip = encryptPassword(nip);
                
        return nip;
        
    }
    
    
}
