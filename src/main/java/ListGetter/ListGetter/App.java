/*
 * Starts a browser session, logs in with the user's password through a cookie, writes a start log,
 * then runs one list-page crawler on the stored url. Which crawler runs is chosen by the static
 * license string. The url and user must be set before start is called.
 */
package ListGetter.ListGetter;

import com.asos.AsosListPage;
import com.almevan.Almevan;
import com.almevan.User;
import com.raldeno.FarListPage;
import com.yoox.YooxListPage;

import net.monokoko.Utility;

import org.openqa.selenium.WebDriver;

public class App {

	private User user = new User();
	private String url = null;
	private Almevan almevan = new Almevan();
	/**
	 * Static, so every constructor call overwrites it for all instances; swichSits switches on it,
	 * and Config builds its list folder and CSV names from it when Config first loads.
	 */
	public static String license=null;
	private static String tool="ListGetter";
	private static String version="441";

	public  String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}


	public App(String license , String url) {
		App.license=license;
		this.url=url;
	}

	public void start() {
		almevan.startChrome(false);
		almevan.setUser(this.getUser());
		// The crawl runs only after the ALMEVAN cookie login succeeds. A failed start log is printed
		// but does not stop the crawl.
		if(almevan.setAlmevanCookie(getUser().getPass())) {
			try {
				String userid=almevan.readUserId();
				net.monokoko.db.Dao.insertStartLog(userid, tool,version);
			}catch(Exception e) {
				e.printStackTrace();
			}


			swichSits(almevan.getDriver());
		}else{
			Utility.showMessage("BUYMAのログインに失敗しました。マニュアルに沿って再度アクセスコードの設定を行ってください。パスワードはassist123です。");
			Utility.openURI("https://tool-maker.example/manual/access-code/");
			System.err.println("ALMEVAN login erro.");
		}
	}

	public void swichSits(WebDriver driver) {
		System.out.println("List get url:"+ url);
		Json json=new Json();
		// The config is read on every call, but only one branch uses it, for its stored pass.
		Config config=json.getConfig();

		// Matching is case-sensitive, and a license that matches no case falls through without
		// crawling.
		switch(license) {
		case "yoox":
			YooxListPage yoox=new YooxListPage();
			yoox.setDriver(driver);
			yoox.pageCrawler(url);
			break;
		case "ASOS":
			AsosListPage asos=new AsosListPage();
			asos.setDriver(driver);
			asos.pageCrawler(url);
			break;
		case "Raldeno":
			FarListPage far=new FarListPage();
			far.setDriver(driver);
			// Raldeno needs a login with the stored cookie value before crawling.
			far.login(config.getFarPass());
			far.pageCrawler(url);
			break;
		}
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Almevan getAlmevan() {
		return almevan;
	}
}
