/*
 * Finds the data folder once at class load and derives the template, config, list and CSV paths
 * from it. It also holds per-run settings such as rates, fees and cookie values. The list folder
 * and CSV names use App.license and the clock at load time, so the license must be set before
 * Config is first touched. setFarPass and setMatchCookies accept a value either in a fixed-length
 * shape or as raw pasted text, which they extract with Regex helpers.
 */
package ListGetter.ListGetter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.monokoko.Utility;

import regex.com.Regex;

public class Config {


	/**
	 * Resolved once when the class loads. The saved home path wins; otherwise the macOS home, then
	 * the OneDrive variants, then Desktop/ALMEVAN are tried.
	 */
	public static File ALMEVAN_FOLDER=null;

	static {
		SettingInfo info=SettingInfo.getInstance();
		info.load();
		ALMEVAN_FOLDER=info.getHomePath();

		if(ALMEVAN_FOLDER==null) {

			ALMEVAN_FOLDER= new File(Utility.HOME_PATH() + File.separator + "Desktop" + File.separator + "ALMEVAN");
			File ONEDRIVE_FOLDER= new File(Utility.HOME_PATH() + File.separator + "OneDrive");
			File ONEDRIVE_ALMEVAN_FOLDER= new File(Utility.HOME_PATH() + File.separator + "OneDrive"+File.separator + "Desktop"+File.separator+"ALMEVAN");
			File ONEDRIVE_OLD_ALMEVAN_FOLDER= new File(Utility.HOME_PATH() + File.separator + "OneDrive"+File.separator + "ALMEVAN");

			System.out.println("Desktop ALMEVAN: "+ALMEVAN_FOLDER.exists());
			System.out.println("ONEDRIVE : "+ONEDRIVE_FOLDER.exists());
			System.out.println("ONEDRIVE ALMEVAN: "+ONEDRIVE_ALMEVAN_FOLDER.exists());
			System.out.println("ONEDRIVE OLD ALMEVAN: "+ONEDRIVE_OLD_ALMEVAN_FOLDER.exists());

			// A "/Users/" home is treated as macOS and uses ~/ALMEVAN. The shell adds a Desktop link
			// only when none exists, and its result is not awaited.
			if(Utility.HOME_PATH().startsWith("/Users/")) {
				ALMEVAN_FOLDER=new File(Utility.HOME_PATH() + File.separator + "ALMEVAN");
				try {
					Runtime.getRuntime().exec(new String[] {"/bin/bash", "-c", "[ ! -d ~/Desktop/ALMEVAN ] && ln -s ~/ALMEVAN ~/Desktop/ALMEVAN"});
				}catch(Exception e) {
					e.printStackTrace();
				}
			}else if(!ALMEVAN_FOLDER.exists()&& ONEDRIVE_FOLDER.exists()) {
				// An ALMEVAN folder directly under OneDrive is preferred over any OneDrive
				// desktop.
				if(ONEDRIVE_OLD_ALMEVAN_FOLDER.exists()) {
					ALMEVAN_FOLDER=ONEDRIVE_OLD_ALMEVAN_FOLDER;
				}else
				if(!ONEDRIVE_ALMEVAN_FOLDER.exists()) {
					System.out.println("One Drive File count: " +ONEDRIVE_FOLDER.list().length );

					// the desktop folder name depends on the OS language
					String Desktop="Desktop";
					// listFiles has no fixed order, so if both localized names exist the one
					// listed later wins; if neither exists, the English name stays.
					for(File file: ONEDRIVE_FOLDER.listFiles()) {
						if(file.getName().equals("デスクトップ")) {
							Desktop=file.getName();
						}else if(file.getName().equals("바탕 화면")){
							Desktop=file.getName();
						}
					}

					// For example, with a OneDrive folder holding デスクトップ this becomes
					// OneDrive/デスクトップ, and ALMEVAN goes inside it only if that folder has files.
					File ONEDRIVE_DESKTOP=new File(ONEDRIVE_FOLDER.getAbsolutePath() + File.separator + Desktop);
					// The OneDrive desktop is used only if it holds files. Otherwise the fallback
					// is home/<desktop name>/ALMEVAN.
					if(ONEDRIVE_DESKTOP.exists() &&
							ONEDRIVE_DESKTOP.listFiles()!=null &&
							ONEDRIVE_DESKTOP.listFiles().length>0) {
							System.out.println("One Drive Desktop File count: " +ONEDRIVE_DESKTOP.list().length );
						ALMEVAN_FOLDER=new File(ONEDRIVE_DESKTOP.getAbsolutePath() + File.separator + "ALMEVAN");
					}else {
						System.out.println("One Drive Desktop dose not have files.");
						ALMEVAN_FOLDER= new File(Utility.HOME_PATH() + File.separator + Desktop + File.separator +"ALMEVAN");
					}

				}else {
					ALMEVAN_FOLDER=ONEDRIVE_ALMEVAN_FOLDER;
				}
			}
		}

		System.out.println("ALMEVAN FOLDER PATH: "+ALMEVAN_FOLDER);



	}

	/**
	 * Static initializers run in textual order, so these must stay below the static block. If
	 * moved above it, they would read a null ALMEVAN_FOLDER.
	 */
	public static String IMG_FOLDER = ALMEVAN_FOLDER + File.separator ;

	public static final String TEMPLATE_FOLDER=ALMEVAN_FOLDER + File.separator +"template";

	public static final String CONFIG_FOLDER=ALMEVAN_FOLDER + File.separator +"config";
	public static final String ITEM_CONFIG_File=CONFIG_FOLDER + File.separator +"item.txt";
	public static  String CONFIG_File= CONFIG_FOLDER + File.separator + "config.txt";
	public static String SWITCHER_CONFIG_FILE=CONFIG_FOLDER + File.separator + "switcher.txt";

	/**
	 * Evaluated once, so every run in the same JVM writes to one folder named after the license
	 * and the load time.
	 */
	public static String LIST_FOLDER=ALMEVAN_FOLDER + File.separator +App.license+"_"+Config.dateTime();
	public static String CSV_FILE=LIST_FOLDER
			+ File.separator
			+ "item-"+App.license+"_"
			+ dateTime() + ".csv";

	private String rate=null;
	private String itemRate=null;
	private String interFee=null;
	private String localFee=null;
	private String taxRate=null;
	/**
	 * These start empty rather than null, and their setters throw on null, so the three getters
	 * never return null.
	 */
	private String farEmail="";
	private String farPass="";
	private String matchCookies="";
	private String listFolderCondition=null;

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}
	/**
	 * Formats the current time as month, day, hour, minute and unpadded second; a time of 14:05:09
	 * ends in _1405_9.
	 */
	public static String dateTime() {
		Date datec = new Date();
		SimpleDateFormat dateFormatForCSV = new SimpleDateFormat("MMdd_HHmm_s");
		return dateFormatForCSV.format(datec);
	}

	public static boolean hasAlmevanFolder( ) {

		System.out.println("");
		if(ALMEVAN_FOLDER.exists()) {
			System.out.println("has ALMEVAN_FOLDER.");
			return true;
		}else {
			System.out.println("Doesn't have ALMEVAN_FOLDER.");
			return false;
		}
	}

	public String getItemRate() {
		return itemRate ;
	}

	public void setItemRate(String itemRate) {
		this.itemRate = itemRate;
	}

	public String getInterFee() {
		return interFee;
	}
	public void setInterFee(String interFee) {
		this.interFee = interFee;
	}
	public String getLocalFee() {
		return localFee;
	}
	public void setLocalFee(String localFee) {
		this.localFee = localFee;
	}
	public String getTaxRate() {
		return taxRate;
	}
	public void setTaxRate(String taxRate) {
		this.taxRate = taxRate;
	}

	/**
	 * mkdir creates only the last directory level, so the data folder must already exist; the
	 * boolean result is ignored.
	 */
	public void makeImgFolder() {
		File imgFolder = new File(IMG_FOLDER);
		if(!imgFolder.exists()) imgFolder.mkdir();
	}

	public void makeConfigFolder() {
		File f = new File(CONFIG_FOLDER);
		if(!f.exists()) f.mkdir();
	}


	public String getListFolderCondition() {
		return listFolderCondition;
	}

	public void setListFolderCondition(String listFolderCondition) {
		this.listFolderCondition = listFolderCondition;
	}



	public String getFarEmail() {
		return farEmail;
	}



	public String getFarPass() {
		return farPass;
	}

	/**
	 * Trims first. Text of exactly 454 characters is stored as it is; anything else goes through
	 * Regex.toFarCookie. If non-empty input yields an empty result, a help page opens in the
	 * browser and the empty value is kept.
	 */
	public void setFarPass(String farPass) {
		farPass=farPass.trim();
		if(farPass.length()==454) {
			this.farPass = farPass;
		}else {
			this.farPass = Regex.toFarCookie(farPass);
			if(0<farPass.length()&&this.farPass.length()==0) {
				Utility.openURI("https://bit.ly/2U6rKsV");
			}
		}
	}

	public String getMatchCookies() {
		return matchCookies;
	}

	public void setMatchCookies(String matchCookies) {
		// Input of 200 to 250 characters inclusive is stored untrimmed as it is; anything else
		// goes through Regex.toMatchesPxhd. As with setFarPass, a help page opens when non-empty
		// input yields an empty result.
		if(matchCookies.length()>=200 && matchCookies.length()<=250) {
			this.matchCookies = matchCookies;
		}else {
			this.matchCookies = Regex.toMatchesPxhd(matchCookies);
			if(0<matchCookies.length() && this.matchCookies.length()==0) {
				Utility.openURI("https://bit.ly/3i5x9IN");
			}
		}



	}


}
