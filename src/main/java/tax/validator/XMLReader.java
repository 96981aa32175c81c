/*
 * Reads identifier strings from .xlsx, .xls, .xml, .csv or .txt files and sorts them into a valid
 * list and an invalid list. czytajDanezPliku picks one reader by file extension. Each reader pulls
 * raw strings from its source and splits each into a prefix and a number part. It appends a Nip
 * per string to listaNipow, then runs a validation pass over the whole of listaNipow that fills
 * listaPoprawnychNipow or listaBlednychNipow. Column positions come from Main.kolumnaNumer, read
 * in the constructor and again at the start of both spreadsheet readers. Callers collect results
 * afterwards through pobierzNipy and pobierzBledneNipy.
 */
package tax.validator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * None of the three lists is cleared in this class, so entries from every file read through one
 * instance accumulate, and each validation pass walks everything in listaNipow.
 */
public class XMLReader {
	File plikDanych;
	/**
	 * Lista przechowuj¹ca obiekty klasy Nip
	 */
	public ArrayList<Nip> listaNipow = new ArrayList<Nip>(); 
	/**
	 * Lista przechowuj¹ca poprawne NIPy
	 */
	public ArrayList<Nip> listaPoprawnychNipow = new ArrayList<Nip>();
	/**
	 * Lista przechowuj¹ca nieprawid³owe NIPy
	 */
	public ArrayList<Nip> listaBlednychNipow = new ArrayList<Nip>();
	/**
	 * Zero-based column indices used by the spreadsheet readers; in the .xls reader kolumna2 is
	 * read in a pass that skips the header label NrDostawcy, and kolumna1 in a pass that skips
	 * NrKontrahenta.
	 */
	int kolumna1;
	int kolumna2;
	
		
	/**
	 * Konstruktor obiektu klasy XMLReader. Przypisuje numer kolumny do przechowywanej w obiekcie zmiennej.
	 * @param plik do odczytania
	 */
	public XMLReader(File plik) {
		plikDanych = plik;
		System.out.println("Stworzono XMLReader");

		// A negative Main.kolumnaNumer selects the fixed pair 25 and 65. Otherwise both indices
		// take the setting as it is, and the spreadsheet readers later shift a positive value down
		// by one.
		if(Main.kolumnaNumer < 0)
		{
			kolumna1 = 25;
			kolumna2 = 65;
		}
		else
			kolumna1=kolumna2=Main.kolumnaNumer;
		
		GUI.labelNieaktywneNipy.setText("");
		GUI.bWyniki.setVisible(false);
	}
	
	/**
	 *  Metoda do czytania danych z plików .xls
	 *
	 * @param plik Plik, z którego w obiekcie odczytywane s¹ NIPy
	 * @throws IOException Wyj¹tek wprowadzany w przypadku braku istniejacego pliku
	 */
	@SuppressWarnings("deprecation")
	private void czytajDaneXLS(File plik) throws IOException {
		File inputWorkbook = plik;
		// A positive setting is one-based, so kolumnaNumer 3 becomes index 2 for both columns;
		// zero or a negative value keeps the constructor's indices.
		if(Main.kolumnaNumer>0)
			kolumna1=kolumna2=Main.kolumnaNumer-1;
		try 
        {
			Workbook w = Workbook.getWorkbook(inputWorkbook);
			Sheet sheet;
			
			// A sheet named CSVFormat takes precedence over the first sheet.
			if (w.getSheet("CSVFormat") != null)
				sheet = w.getSheet("CSVFormat");
			else
				sheet = w.getSheet(0);

              // The loop bound makes this a single pass over kolumna2, and it runs only when
              // Main.kolumnaNumer is zero or negative.
              for (int j = kolumna2; j < kolumna2+1 && Main.kolumnaNumer<=0; j++) 
              {
                for (int i = 0; i < sheet.getRows(); i++) 
                {
                  // Row index i is zero-based, so the stored record number i+1 matches the row
                  // number a spreadsheet shows.
                  Cell cell = sheet.getCell(j, i);
                  CellType type = cell.getType();

                  if (type == CellType.LABEL) {
                    System.out.println("I got a label " + cell.getContents());
                    String str = cell.getContents();
                    if(str.equals("NrDostawcy"))
                    	continue;
                    String nipNumer = "";
                    String przedrostek = "";
                    // Spaces, '-', '/' and '.' are dropped. A kept character that is not a digit
                    // and sits at string index 0 or 1 goes to the prefix; everything else goes to
                    // the number. The index counts the raw string, so "PL 123-456-32-18" gives
                    // prefix "PL" and number "1234563218", while " PL1" gives prefix "P" and
                    // number "L1" because the L sits at index 2.
                    for (int s=0; s<str.length();s++)
                    	if(str.charAt(s)!=' ' && str.charAt(s)!= '-' && str.charAt(s)!='/' && str.charAt(s)!='.')
	    					if(Character.isAlphabetic(str.charAt(s)) && s<2)
	    						przedrostek=przedrostek+str.charAt(s);
	    					else if(!Character.isDigit(str.charAt(s)) && s<2)
	    						przedrostek=przedrostek+str.charAt(s);
	    					else nipNumer=nipNumer+str.charAt(s);
                    System.out.println("Przedrostek = " + przedrostek + "nip " + nipNumer);
                    if(przedrostek.equals(""))
                    	przedrostek="pl";
                    listaNipow.add(new Nip(nipNumer,przedrostek,i+1,cell.getContents()));
                  }

                  // Numeric cells skip the prefix split and are stored with prefix "pl" and the
                  // cell's contents as both number and original value.
                  if (type == CellType.NUMBER) 
                  {
                    System.out.println("I got a number "  + cell.getContents());
                    listaNipow.add(new Nip(cell.getContents(),"pl",i+1,cell.getContents()));
                  }  
                }
              }
              // This pass over kolumna1 runs in every case, so with a positive setting it is the
              // only pass.
              for (int j = kolumna1; j < kolumna1+1; j++) 
              {
                for (int i = 0; i < sheet.getRows(); i++) 
                {
                  Cell cell = sheet.getCell(j, i);
                  CellType type = cell.getType();
                  if (type == CellType.LABEL) {
                    System.out.println("I got a label " + cell.getContents());
                    String str = cell.getContents();
                    if(str.equals("NrKontrahenta"))
                    	continue;
                    String nipNumer = "";
                    String przedrostek = "";
                    for (int s=0; s<str.length();s++)
                    	if(str.charAt(s)!=' ' && str.charAt(s)!= '-' && str.charAt(s)!='/' && str.charAt(s)!='.')
	    					if(Character.isAlphabetic(str.charAt(s)) && s<2)
	    						przedrostek=przedrostek+str.charAt(s);
	    					else if(!Character.isDigit(str.charAt(s)) && s<2)
	    						przedrostek=przedrostek+str.charAt(s);
	    					else nipNumer=nipNumer+str.charAt(s);
                    System.out.println("Przedrostek = " + przedrostek + "nip " + nipNumer);
                    if(przedrostek.equals(""))
                    	przedrostek="pl";
                    listaNipow.add(new Nip(nipNumer,przedrostek,i+1,cell.getContents()));
                  }

                  if (type == CellType.NUMBER) 
                  {
                    System.out.println("I got a number "  + cell.getContents());
                    listaNipow.add(new Nip(cell.getContents(),"pl",i+1,cell.getContents()));
                  }  
                }
              }
              
              
              for (Nip n : listaNipow)
  			{
  				try
  				{
	  				// An entry counts as valid when nipValidator accepts its number or its prefix
	  				// is anything other than "PL"; an exception during the check files it as
	  				// invalid.
	  				if(n.nipValidator(n.nip) || !n.przedrostek.equals("PL") )
	  				{
	  					listaPoprawnychNipow.add(n);
	  				}
	  				else
	  				{
	  					listaBlednychNipow.add(n);
	  				}
  				}
  				catch(Exception e)
  				{
  					listaBlednychNipow.add(n);
  				}
  				w.close(); 
        }
		
		} 
		catch (BiffException e) 
        {
            // A file jxl cannot open as a workbook is only printed, and this call adds nothing to
            // any list.
            e.printStackTrace();
        }
	}
	
	/**
	 *  Metoda do czytania danych z plików .xlsx
	 * @param plik Plik, z którego w obiekcie odczytywane s¹ NIPy
	 */
	public void czytajDaneXLSX(File plik) {
		System.out.println("Wprowadzono plik xlsx");
		if(Main.kolumnaNumer>0)
			kolumna1=kolumna2=Main.kolumnaNumer-1;
		try 
		{
			System.out.println("Czytam");
			FileInputStream fis=new FileInputStream(plik);//obtaining bytes from the file
            XSSFWorkbook book=new XSSFWorkbook(fis);//creating Workbook instance that refers to .xlsx file
            // The first sheet is the default; a sheet named CSVFormat replaces it.
            XSSFSheet sheet=book.getSheetAt(0); 
            if (book.getSheet("CSVFormat") != null)
				sheet = book.getSheet("CSVFormat");
            Iterator<Row> rowIterator = sheet.iterator();
            while (rowIterator.hasNext()) 
            {
                Row row = rowIterator.next();
                Iterator<org.apache.poi.ss.usermodel.Cell> cellIterator = row.cellIterator();
                while (cellIterator.hasNext()) 
                {                	
                	//czytaj po numerze kolumny
                	org.apache.poi.ss.usermodel.Cell cell = cellIterator.next();
                	// Row 0 is treated as a header and skipped in every column.
                	if(row.getRowNum()>0)
                	{
                		System.out.println(cell.getColumnIndex());
                		// Cells outside the two configured columns are ignored; when both indices
                		// are equal, a single column is read.
                		if(cell.getColumnIndex() != kolumna2 && cell.getColumnIndex() != kolumna1 )
                			continue;
                		String str="";
                		System.out.println("tutaj dzia\u0142a");
                		switch (cell.getCellType()) 
                		{	
                			// Formula, blank and boolean cells add nothing.
                			case org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING:
                				System.out.println(cell.getStringCellValue());
                				str=cell.getStringCellValue();
                				// The header text and empty strings leave the case without adding
                				// an entry.
                				if(str.equals("NrDostawcy") || str.equals(""))
                					break;
			                    String nipNumer = "";
			                    String przedrostek = "";
			                    for (int s=0; s<str.length();s++)
			                    	if(str.charAt(s)!=' ' && str.charAt(s)!= '-' && str.charAt(s)!='/' && str.charAt(s)!='.')
			    					{	
			                    		if(Character.isAlphabetic(str.charAt(s)) && s<2)
			    							przedrostek=przedrostek+str.charAt(s);
			                    		else if(!Character.isDigit(str.charAt(s)) && s<2)
			                    			przedrostek=przedrostek+str.charAt(s);
			                    		else nipNumer=nipNumer+str.charAt(s);
			                    				
			    					}
			                    // An empty prefix defaults to "PL", the value the validation pass
			                    // compares against, so unprefixed numbers go through nipValidator.
			                    if(przedrostek.equals(""))
			                    	przedrostek="PL";
			                    System.out.println("Czytam");
			                    // getRowIndex()+1 stores the one-based row number, and the
			                    // untouched cell text is kept as the original value.
			                    listaNipow.add(new Nip(nipNumer,przedrostek,cell.getRowIndex()+1,cell.getStringCellValue()));
				        	    break;
                			case org.apache.poi.ss.usermodel.Cell.CELL_TYPE_NUMERIC:
                				// A numeric cell is truncated to a whole number before becoming
                				// text, so 1234563218.0 gives "1234563218" and any fractional part
                				// is dropped.
                				double cc=cell.getNumericCellValue();
                				long wartoscLong=(long) cc;
                				str=Long.toString(wartoscLong);
                				System.out.println("String po konwersji wynosi " + str);
                				String orginalValue=str;
                				System.out.println("Pobrana wartosc to " + str);
                				if(str.equals("NrDostawcy")||str.equals(""))
                					break;
			                    // These are the variables declared in the string case; all cases
			                    // of a switch share one scope, so they are reassigned here rather
			                    // than redeclared.
			                    nipNumer = "";
			                    przedrostek = "";
			                    for (int s=0; s<str.length();s++)
			                    	if(str.charAt(s)!=' ' && str.charAt(s)!= '-' && str.charAt(s)!='/' && str.charAt(s)!='.')
			    					{	
			                    		if(Character.isAlphabetic(str.charAt(s)) && s<2)
			    							przedrostek=przedrostek+str.charAt(s);
			                    		else if(!Character.isDigit(str.charAt(s)) && s<2)
			                    			przedrostek=przedrostek+str.charAt(s);
			                    		else nipNumer=nipNumer+str.charAt(s);
			                    				
			    					}
			                    if(przedrostek.equals(""))
			                    	przedrostek="PL";
			                    listaNipow.add(new Nip(nipNumer,przedrostek,cell.getRowIndex()+1,orginalValue));
				        	    break;
		                }
                	}
                }
            }
            
            
			// The validation pass sits inside the try, so it runs only when reading finishes
			// without an exception; the empty catch below discards any failure, including a
			// missing file.
			for (Nip n : listaNipow)
			{
				try
				{
  				if(n.nipValidator(n.nip) || !n.przedrostek.equals("PL") )
  				{
  					listaPoprawnychNipow.add(n);
  				}
  				else
  				{
  					listaBlednychNipow.add(n);
  				}
				}
				catch(Exception e)
				{
					listaBlednychNipow.add(n);
				}
			}
			fis.close();
		} 
		catch (Exception e1) 
		{}  
	}
	
	/**
	 *  Metoda do czytania danych z plików .xml
	 * @param plik Plik, z którego w obiekcie odczytywane s¹ NIPy
	 */
	private void czytajDaneXML(File plik) {
		int ile=0;
		File xmlFile = plik;
		String str="";
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	    NodeList nodeLista;
	    try
	    {
		    // blokada zewnetrznych encji XML
		    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    dbFactory.setExpandEntityReferences(false);
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    Document doc = dBuilder.parse(xmlFile);
		    // normalize merges adjacent text nodes, so getFirstChild below returns the element's
		    // whole text.
		    doc.getDocumentElement().normalize();
		    // The prefixed tag name is tried first, with the bare name as a fallback. The factory
		    // is left at its default of not namespace-aware, so "tns:" is matched as part of the
		    // literal element name.
		    nodeLista = doc.getElementsByTagName("tns:NrKontrahenta");
		    if(nodeLista.getLength()<=0)
			    nodeLista = doc.getElementsByTagName("NrKontrahenta");
		    for(int i=0; i<nodeLista.getLength(); i++) 
		    {
			    NodeList nodeList = nodeLista;
			    // Only the first child's value is used, so the element is expected to hold plain
			    // text.
			    str=nodeList.item(i).getFirstChild().getNodeValue();
			    String nipNumer = "";
			    String przedrostek = "";
			    for (int s=0; s<str.length();s++)
			    	if(str.charAt(s)!=' ' && str.charAt(s)!= '-' && str.charAt(s)!='/' && str.charAt(s)!='.')
					{	
			    		if(Character.isAlphabetic(str.charAt(s)) && s<2)
							przedrostek=przedrostek+str.charAt(s);
			    		else if(!Character.isDigit(str.charAt(s)) && s<2)
			    			przedrostek=przedrostek+str.charAt(s);
			    		else nipNumer=nipNumer+str.charAt(s);
			    				
					}
			    if(przedrostek.equals(""))
			    	przedrostek="PL";

			    
			    // XML entries carry record number -1 because there is no row or line to point to,
			    // and the raw text is kept as the original value.
			    Nip nip = new Nip(nipNumer,przedrostek,-1,str);
			    // ile counts entries across both tag groups and is used only for console output.
			    ile++;
				   System.out.println(ile);
				   
			    listaNipow.add(nip);	 
		    } 
	        // The same prefixed-then-bare lookup, applied to the second element name, appends to
	        // the same listaNipow.
	        nodeLista = doc.getElementsByTagName("tns:NrDostawcy");
	        if(nodeLista.getLength()<=0)
	            nodeLista = doc.getElementsByTagName("NrDostawcy");
			str="";
		  	    for(int i=0; i<nodeLista.getLength(); i++) 
		  	    {
		  		    NodeList nodeList = nodeLista;
		  		    str=nodeList.item(i).getFirstChild().getNodeValue();
		  		    String nipNumer = "";
		  		    String przedrostek = "";
		  		    for (int s=0; s<str.length();s++)
		  		    	if(str.charAt(s)!=' ' && str.charAt(s)!= '-' && str.charAt(s)!='/' && str.charAt(s)!='.')
		  					{	
		  		    		if(Character.isAlphabetic(str.charAt(s)) && s<2)
		  						przedrostek=przedrostek+str.charAt(s);
		  		    		else if(!Character.isDigit(str.charAt(s)) && s<2)
		  		    			przedrostek=przedrostek+str.charAt(s);
		  		    		else nipNumer=nipNumer+str.charAt(s);
		  		    				
		  					}
		  		    if(przedrostek.equals(""))
		  		    	przedrostek="PL";

		  		    
		  		    Nip nip = new Nip(nipNumer,przedrostek,-1,str);
		  		    ile++;
		  			   System.out.println(ile);
		  			   
		  		    listaNipow.add(nip);		  	    
      }
	}
	catch (Exception e1) {
		// A parse or node failure is printed. Entries added before it stay in listaNipow and still
		// reach the validation pass, which is outside this try.
		e1.printStackTrace();
	}
		
		for (Nip n : listaNipow)
		{
			try
			{
  				if(n.nipValidator(n.nip) || !n.przedrostek.equals("PL") )
  				{
  					listaPoprawnychNipow.add(n);
  				}
  				else
  				{
  					listaBlednychNipow.add(n);
  				}
			}
			catch(Exception e)
			{
				listaBlednychNipow.add(n);
			}
		}
	}
	

	/**
	 * Metoda do odczytu z plików txt.
	 * @param plik Plik, z którego w obiekcie odczytywane s¹ NIPy 
	 */
	private void czytajDaneTXT(File plik) 
	{
		BufferedReader br = null;
		String line = "";
		String cvsSplitBy = ";";
		 
		try {
	 
			br = new BufferedReader(new FileReader(plik));
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

				int ile = 0;
				 String str="";
				 
				    
				try {
				// Lines are read until readLine returns null at end of file.
				while ((line = br.readLine()) != null) {
					
			        System.out.println(line);
			        // The record number is the line number, starting at 1.
			        ile++;
					// Each field between semicolons becomes its own entry, so "a;;b" yields three
					// fields and the empty middle one is skipped below.
					String[] NIP = line.split(cvsSplitBy);
					
		           for(int i=0;i<NIP.length;i++)
		           {
		        	   str=NIP[i];
			            
		        	   String nipNumer = "";
				  		    String przedrostek = "";
				  		    System.out.println(str);
				  		    if(!str.equals(""))
				  		    {
				  		    	for (int s=0; s<str.length();s++)
					  		    	if(str.charAt(s)!=' ' && str.charAt(s)!= '-' && str.charAt(s)!='/' && str.charAt(s)!='.')
					  					{	
					  		    		if(Character.isAlphabetic(str.charAt(s)) && s<2)
					  						przedrostek=przedrostek+str.charAt(s);
					  		    		else if(!Character.isDigit(str.charAt(s)) && s<2)
					  		    			przedrostek=przedrostek+str.charAt(s);
					  		    		else nipNumer=nipNumer+str.charAt(s);
					  		    				
					  					}
					  		    if(przedrostek.equals(""))
					  		    	przedrostek="PL";

					  		    
					  		  // Every entry from one line shares that line's record number.
					  		  listaNipow.add(new Nip(nipNumer,przedrostek,ile,str));
				  		    }
				  		    
				  	    }
		        					    
		        	}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				for (Nip n : listaNipow)
				{
					try
					{
		  				if(n.nipValidator(n.nip) || !n.przedrostek.equals("PL") )
		  				{
		  					listaPoprawnychNipow.add(n);
		  				}
		  				else
		  				{
		  					listaBlednychNipow.add(n);
		  				}
					}
					catch(Exception e)
					{
						// When the check throws, the number is rebuilt from its letters and digits
						// only and the prefix from its characters other than spaces, then checked
						// once more. For example, prefix "PL" with number "123,456" becomes
						// "123456", stored with "PL123456" as its original value.
						String NIP="";
						String prz=n.przedrostek.replaceAll(" ", "");
						for(int i=0; i<n.nip.length(); i++)
						{
						   char ch = n.nip.charAt(i);
						   if (Character.isDigit(ch) || Character.isAlphabetic(ch))
						       NIP = NIP+n.nip.charAt(i);
						}
						
						// The rebuilt entry is invalid only when its prefix is "PL" and
						// nipValidator rejects it; other prefixes are accepted without a check.
						if(!n.nipValidator(NIP) && prz.equals("PL"))
							listaBlednychNipow.add(new Nip(NIP,prz,n.numerRekordu,prz+NIP));
						else
							listaPoprawnychNipow.add(new Nip(NIP,prz,n.numerRekordu,prz+NIP));
						
							
					}
		}
	}
	
	/**
	 * Metoda czytaj¹ca dane z plików .csv.
	 * @param plik Plik, z którego w obiekcie odczytywane s¹ NIPy
	 */
	private void czytajDaneCSV(File plik) {
		System.out.println("czytam csv");
		BufferedReader br = null;
		String line = "";
		String cvsSplitBy = ";";
		// Holds the raw candidate strings from every line, which are split into prefix and number
		// only after the file is closed.
		ArrayList<String> nipyCSV=new ArrayList<String>();
		try {
	 
			br = new BufferedReader(new FileReader(plik));
			int ile=0;
			String str="";
			while ((line = br.readLine()) != null) {
		 
				ile++;
				String[] NIP = line.split(cvsSplitBy);
				// In each line, the field two positions after a field equal to "G" is taken as the
				// number. For example, "G;x;1234563218" yields "1234563218"; a "G" among the last
				// two fields yields nothing.
				for(int j=0;j<NIP.length;j++)
					if(NIP[j].equals("G") && j+2<NIP.length)
						nipyCSV.add(NIP[j+2]);
			}
	 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the reader whether or not reading failed, and br stays null
			// when the file could not be opened.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		for(int i=0;i<nipyCSV.size();i++)
		{
	        	   String str=nipyCSV.get(i);
		            
	        	   String nipNumer = "";
			  		    String przedrostek = "";
			  		    // Empty candidates, such as a blank field after "G", are skipped.
			  		    if(!str.equals(""))
			  		    {
			  		    	for (int s=0; s<str.length();s++)
				  		    	if(str.charAt(s)!=' ' && str.charAt(s)!= '-' && str.charAt(s)!='/' && str.charAt(s)!='.')
				  					{	
				  		    		if(Character.isAlphabetic(str.charAt(s)) && s<2)
				  						przedrostek=przedrostek+str.charAt(s);
				  		    		else if(!Character.isDigit(str.charAt(s)) && s<2)
				  		    			przedrostek=przedrostek+str.charAt(s);
				  		    		else nipNumer=nipNumer+str.charAt(s);
				  		    				
				  					}
				  		    if(przedrostek.equals("")){
				  		    	przedrostek="PL";
				  		    	nipNumer = nipNumer.replaceAll("-","");
				  		    }
				  		    try{
						  		  // The record number is the candidate's position in nipyCSV,
						  		  // starting at 0, rather than its source line. If the Nip
						  		  // constructor throws, the values are printed and the entry is
						  		  // dropped.
						  		  listaNipow.add(new Nip(nipNumer,przedrostek,i,str));
				  		    }
				  		    catch(Exception e)
				  		    {
				  		    	System.out.println("Nie dodano " + nipNumer + przedrostek);
				  		    }
			  		    }

		}
				// The same validation rule as the other readers is used here: an exception during
				// the check counts as invalid.
				for (Nip n : listaNipow)
				{
					try
					{
		  				if(n.nipValidator(n.nip) || !n.przedrostek.equals("PL") )
		  				{
		  					listaPoprawnychNipow.add(n);
		  				}
		  				else
		  				{
		  					listaBlednychNipow.add(n);
		  				}
					}
					catch(Exception e)
					{
						listaBlednychNipow.add(n);
					}
		}
	}
	
	/**
	 * Metoda odczytujaca dane z plików wprowadzonych do programu
	 * @param plik Plik do odczytania
	 * @throws IOException Wyj¹tek wprowadzany w przypadku braku istniejacego pliku
	 */
	public void czytajDanezPliku(File plik)
			throws IOException {
		// Dispatch uses the case-sensitive ending of the path string. Any other ending, including
		// an upper-case one such as ".CSV", reads nothing and leaves the lists as they are. Only
		// the .xls branch declares IOException.
		if (plik.toString().endsWith(".xlsx")) czytajDaneXLSX(plik);
		else if (plik.toString().endsWith(".xls")) czytajDaneXLS(plik);
		else if (plik.toString().endsWith(".xml")) czytajDaneXML(plik);
		else if (plik.toString().endsWith(".csv")) czytajDaneCSV(plik);
		else if (plik.toString().endsWith(".txt")) czytajDaneTXT(plik);
		
	}


	
	/**
	 * Metoda do pobierania i wys³ania do programu poprawnych NIPów wyodrêbnionych z pliku.
	 * @return Lista poprawnych NIPów
	 */
	public ArrayList<Nip> pobierzNipy() 
	{
		// The field itself is returned, so the caller sees later additions made through this
		// reader.
		return this.listaPoprawnychNipow;
	}
	
	/**
	 * Metoda do pobierania i wys³ania do programu niepoprawnych NIPów wyodrêbnionych z pliku.
	 * @return Lista b³êdnych NIPów
	 */
	public ArrayList<Nip> pobierzBledneNipy() {
		
		// The field itself is returned, so it fills as further files are read through this
		// instance.
		return this.listaBlednychNipow;
	}
}
