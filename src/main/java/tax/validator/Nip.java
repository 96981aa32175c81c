package tax.validator;

public class Nip {

	byte[] NIP = new byte[10];
	public String nip;
	public String przedrostek;
	public String oryginalnyRekord;
	int numerRekordu;
	public String stan;
	
	/**
	 * A number given without a prefix is treated as Polish.
	 */
	public Nip(String n, int numer, String oryginalnyRekord){
		nip=n;
		przedrostek="PL";
		numerRekordu=numer;	
		this.oryginalnyRekord=oryginalnyRekord;
		System.out.println("Dodano nip + "+ nip +" przedrostek "+ przedrostek+ "numer rekordu"+ numerRekordu);
	}
	
	/**
	 * p must be non-null; it is stored upper-cased.
	 */
	public Nip(String n,String p, int numer, String oryginalnyRekord){
		nip=n;
		przedrostek=p;
		przedrostek=przedrostek.toUpperCase();
		numerRekordu=numer;	
		this.oryginalnyRekord=oryginalnyRekord;
		
		System.out.println("Dodano nip +__"+ nip +"__przedrostek"+ przedrostek+ "numer rekordu"+ numerRekordu);
	}
	
	
	/**
	 * Requires exactly ten characters. A non-digit makes Byte.parseByte throw
	 * NumberFormatException instead of returning false. Stores the digits in NIP for checkSum.
	 */
	public boolean nipValidator(String nip){
		if (nip.length() != 10)
		/*jesli NIP nie sklada sie z 10 cyfr, to nie jest prawidlowym nipem*/
			return false;
		/*sprawdzanie poprawnosci cel nipu - kolejnosc liczb daje sume kontrolna 
		 * kolejno przez co mnozone sa liczby*/

		for(int i=0; i<10; i++)
		{
			NIP[i] = Byte.parseByte(nip.substring(i, i+1));
		}

		if(checkSum())
			return true; return false;

	}

	/**
	 * Example: 1234563218 gives 6+10+21+8+15+24+15+12+7 = 118, and 118 % 11 = 8, which equals the
	 * last digit. A remainder of 10 never matches a digit.
	 */
	public boolean checkSum()
	{
		/*suma kontrolna z wartosci NIP mnozonych przez odpowiadajace im wagi*/
		int sum = 6*NIP[0] + 5*NIP[1] + 7*NIP[2] + 2*NIP[3] + 3*NIP[4] + 4*NIP[5] + 5*NIP[6] + 6*NIP[7] + 7*NIP[8];
		sum %= 11;
		/*jesli reszta z dzielenia sumy kontrolnej z NIPu przez 11 rownea sie ostatniej cyfrze NIPU,
		 * to NIP jest prawidlowy.*/
		if(NIP[9] == sum)
			return true;
		else
			return false;
	}

}
