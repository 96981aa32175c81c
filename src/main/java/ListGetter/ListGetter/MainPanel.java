/*
 * Builds the main window of the list tool and runs a list fetch from it. The constructor loads
 * stored user info only when Config reports the home folder. It lays out the address, access-code
 * and list-URL fields, then wires the buttons and menu items. Pressing Start runs a fixed
 * sequence: pick the site from the URL, check the license, fill in and store the access code,
 * validate input and settings, then run App and quit its driver. The three private checks share
 * the alert frame for their messages, and each returns true to stop the run.
 */
package ListGetter.ListGetter;

import com.almevan.Almevan;
import com.almevan.Option;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import net.monokoko.Utility;

/**
 * 商品リスト作成ツール
 */
public class MainPanel extends JFrame implements MouseListener {


	private JTextField textMail;
	private JPasswordField pass;
	private JTextField textItemListUrl;

	private ConfigPanel configPanel = null;
	private VersionChecker versionChecker = new VersionChecker();

	private Almevan almevan = new Almevan();
	/**
	 * Site names are matched case-insensitively as substrings of the list URL, and the first match
	 * in this order decides the site passed to App.
	 */
	private String[] combodata = {"MatchesFashion", "ASOS","Raldeno", "yoox"};
	private JPopupMenu popup;
	private JFrame alert = new JFrame();
	/**
	 * Stays null unless the home folder was found at construction; isSettingError reads the config
	 * through it.
	 */
	private Json json = null;
	private App app = null;
	private String url = null;
	private boolean hasLicense = false;
	private JMenuBar menubar = new JMenuBar();
	private JMenu menu = new JMenu("設定");
	private JMenuItem menuitemChangeHome = new JMenuItem("ホームディレクトリの変更");
	private JMenu helpMenu = new JMenu("ヘルプ");
	private JMenuItem menuitemContact = new JMenuItem("お問い合わせ");

	public static final String MAIN_PANEL_DATE =  Config.dateTime();
	/**
	 * A single dialog instance is reused every time the home-directory menu item is chosen.
	 */
	private SettingDialog dialog = new SettingDialog();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {

		new MainPanel();
	}

	public MainPanel() {
		JPanel p = new JPanel();

		// Json and the stored user info are loaded only when the folder exists. Otherwise the user
		// is told to pick it through the Settings menu and restart, and the window is still built.
		if(Config.hasAlmevanFolder()){
			json = new  Json();
			Option.readUserInfo();
		}else {//バイマフォルダ見当たらず
			JFrame f = new JFrame();
			String msg = "<html>BUYMAフォルダが見つかりませんでした。"
						+ "画面左上の「設定」→「ホームディレクトリ」から現在利用中のBUYMAフォルダを選択し、ツールを再起動してください。"
						+ "<br>通常このエラーはBUYMAフォルダをデスクトップ以外の場所に設置している場合に表示されます。"
						+ "<br>BUYMAフォルダをデスクトップに設置したい場合は出品ツールを一度起動いただくと自動でBUYMAフォルダがデスクトップに作成されます。"
						+"</html>";
			JOptionPane.showMessageDialog(f, msg);
		}
		
		// With a null layout every component below is placed by its own setBounds call, so moving
		// one means editing its pixel numbers.
		p.setLayout(null);
		setBounds(10, 10, 630, 210);// left,top。width,height
		setTitle("商品リスト作成ツール");

		//メニュー
		menu.add(menuitemChangeHome);
		menubar.add(menu);
		helpMenu.add(menuitemContact);
		menubar.add(helpMenu);
		setJMenuBar(menubar);

		getContentPane().add(p, BorderLayout.CENTER);

		JLabel lblAlmevan = new JLabel("BUYMAアドレス");
		lblAlmevan.setBounds(16, 18, 104, 16);
		p.add(lblAlmevan);

		textMail = new JTextField();
		textMail.setBounds(121, 13, 156, 26);
		textMail.setText(Option.getUser().getMail());
		p.add(textMail);
		textMail.setColumns(10);

		JLabel labelPass = new JLabel("アクセスコード");
		labelPass.setBounds(289, 18, 100, 16);
		p.add(labelPass);

		pass = new JPasswordField();
		pass.setBounds(385, 15, 104, 21);
		// An address longer than 10 characters fills the code field with a mask string instead of
		// a real code. Start treats an empty field, or one of length 19, as a request to load the
		// code stored for the address.
		if(textMail.getText().length() > 10){
			pass.setText("*******************");
		}
		p.add(pass);

		textItemListUrl = new JTextField();
		textItemListUrl.setBounds(121, 50, 368, 26);
		p.add(textItemListUrl);
		textItemListUrl.setColumns(10);

		JLabel lblItemList = new JLabel("商品一覧URL");
		lblItemList.setBounds(16, 55, 93, 16);
		p.add(lblItemList);

		JButton buttonPaste = new JButton("貼り付け");
		buttonPaste.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Clearing first makes the paste replace the old URL rather than insert at the
				// caret.
				textItemListUrl.setText("");
				textItemListUrl.paste();
			}
		});
		buttonPaste.setBounds(491, 50, 117, 29);
		p.add(buttonPaste);

		JButton btnConfig = new JButton("初期設定");
		btnConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					System.out.println("open Config");
					// Each click builds a new ConfigPanel and overwrites the field.
					configPanel = new ConfigPanel();
			}
		});
		
		btnConfig.setBounds(6, 88, 117, 29);
		p.add(btnConfig);

		JButton btnStart = new JButton("スタート");
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				url = textItemListUrl.getText();

				// An empty field returns without a message. A shorter non-empty URL goes on to
				// isErrorCode, which requires at least 10 characters.
				if( url.length() == 0){
					return;
				}
				
				String sitename = null;
				// Example: a URL that contains the fourth name in mixed case fails the first three
				// checks and sets sitename to that name. If no name matches, sitename stays null
				// and is passed to App and the license check as it is.
				for(String site : combodata){
		    		System.out.println("url: " + url);
		    		System.out.println("site: " + site.toLowerCase());
					if(!(url.toLowerCase().indexOf(site.toLowerCase()) == -1)){
						sitename = site;
						break;
					}
				}
				app = new App(sitename, url);
				app.getUser().setMail(textMail.getText());

				//機能制限
				hasLicense =  app.getUser().hasListGetLicense(sitename);
				if(hasLisenceError(hasLicense)) return;

				// The stored code replaces the field before saveCookie runs, so the same code is
				// written back for the address.
				if(pass.getText().length() == 0 || pass.getText().length() == 19){
					String p = Almevan.readCookie(textMail.getText());
					pass.setText(p);
				}
			    
				//アクセスコード
				Almevan.saveCookie(textMail.getText(), pass.getText());
				String token = pass.getText();//BUYMAにトークンとして渡す
				System.out.println("access code length: " + token.length());
				app.getUser().setPass(token);

			    //入力確認
				if(isErrorCode() || isSettingError()) return;

				//取得開始
				app.start();
				JOptionPane.showMessageDialog(alert,"リスト取得が終了しました。");
				app.getAlmevan().getDriver().quit();
			}
		});
		btnStart.setBounds(491, 88, 117, 29);
		p.add(btnStart);



		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the whole JVM.
				System.exit(0);
			}
		});



		// Captured so the anonymous listener can centre the dialog on this frame; inside the
		// listener, this would refer to the listener itself.
		JFrame parent = this;
		menuitemChangeHome.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setLocationRelativeTo(parent);
				dialog.showDialog();
			}
		});

		menuitemContact.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Utility.openURI("http://support.example/contact/");
			}
		});
		// The version check runs after the frame is shown, so the update dialog appears over a
		// visible window.
		setVisible(true);
		// 最新バージョンがあればアップデートダイアログ表示
		if(this.versionChecker.hasNewVersion("https://support.example/list-tool/")){
			this.versionChecker.showUpdateDialog("https://support.example/list-tool/");
		}
	}

	/**
	 * 開始前の入力値チェック
	 * @return true:エラー
	 */
	private boolean isErrorCode(){

		// Requires a URL of at least 10 characters, and null is handled the same as too short.
		if(url != null && url.length() >= 10){
		}else{
			JOptionPane.showMessageDialog(alert,"商品一覧URLがセットされていません。\n仕入先商品一覧をコピーし、貼り付けボタンをクリックしてください。");
			alert.setVisible(true);
			return true;
		}

		// The code must be at least 20 characters; lengths 1 to 19 get the message pointing to the
		// manual.
		if(pass.getText().length() == 0){
			JOptionPane.showMessageDialog(alert,"アクセスコードが未入力です。","アクセスコード入力エラー",JOptionPane.ERROR_MESSAGE);
			alert.setVisible(true);
			return true;
		}else if(pass.getText().length() < 20){
			JOptionPane.showMessageDialog(alert,"マニュアルに沿ってアクセスコードを入力するか空白のまま起動してください。","アクセスコード入力エラー",JOptionPane.ERROR_MESSAGE);
			alert.setVisible(true);
			return true;
		}
		return false;
	}


	/**
	 * 価格設定のエラーハンドリング
	 * @return true:エラー
	 */
	private boolean isSettingError(){
		File file = new File(Config.CONFIG_File);
		// When the config file exists, an empty rate, international fee, item rate or local fee
		// stops the run.
		if(file.exists()){
			Config config = json.getConfig();
			if(config.getRate().length() == 0
				|| config.getInterFee().length() == 0
				|| config.getItemRate().length() == 0
				|| config.getLocalFee().length() == 0
			){
				JOptionPane.showMessageDialog(alert,"「初期設定」の右側の価格に関する5つの項目は必須項目です。入力をお願いします。","価格設定エラー",JOptionPane.ERROR_MESSAGE);
				return true;
			}
		}
		File file2 = new File(Config.ITEM_CONFIG_File);
		// Both the config file and the item config file must exist, whatever the first check
		// found.
		if(!file.exists() || !file2.exists()){
			JOptionPane.showMessageDialog(alert,"「初期設定」を行って下さい。","初期設定エラー",JOptionPane.ERROR_MESSAGE);
			return true;
		}

		return false;
	}

	/**
	 * 機能制限エラーハンドリング
	 * @param hasLicense
	 * @return true:エラー
	 */
	private boolean hasLisenceError(boolean hasLicense){

		// The license result comes from the Start handler; false shows the message and stops the
		// run before any code is stored.
		if(!hasLicense){
			JOptionPane.showMessageDialog(alert,"ライセンス認証でエラーが発生致しました。入力アドレスに間違いがないかご確認ください。\n申請アドレスに間違がある場合は、SAMPLE SUPPORTまで変更したいアドレスをご連絡ください。","ライセンスエラー",JOptionPane.ERROR_MESSAGE);
			alert.setVisible(true);
			return true;
		}
		return false;
	}



	/**
	 * The mouse callbacks are empty, so the interface is implemented with no behaviour.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}
	@Override
	public void mousePressed(MouseEvent e) {
	}
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
	}


}
