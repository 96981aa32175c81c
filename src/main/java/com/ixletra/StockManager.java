/*
 * Builds a Swing window for checking stock and managing listings, and lets the same check run from
 * the command line. Each button first reads the form into a StockConfig and saves it as JSON,
 * which the constructor loads on the next start. It then hands the work to runTask, which runs it
 * on a background thread. The stock check starts a Chrome session through Almevan and logs in with
 * a cookie derived from the access code. It verifies the user id against ApiSession, scans the
 * items in the chosen day range, and opens the output folder.
 */
package com.ixletra;

import com.almevan.Almevan;
import com.almevan.newDisplayTool.Config;
import com.almevan.newDisplayTool.Item;
import com.almevan.newDisplayTool.User;
import ListGetter.ListGetter.SettingDialog;
import com.almevan.switcher.Switcher;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.dalledor.api.ApiException;
import net.dalledor.api.ApiSession;

import net.monokoko.Utility;

import regex.com.Regex;

/**
 * Acts as its own key and action listener, so actionPerformed and keyPressed receive events from
 * the buttons registered in the constructor.
 */
public class StockManager extends JFrame implements KeyListener, ActionListener {

	private static final String tool = "StockManager";
	private static final String version = "013";

	private JTextField mailFiled = new JTextField();
	private JTextField minDaysFiled = new JTextField();
	private JTextField maxDaysFiled = new JTextField();
	private JTextField exceptionKeywordsField = new JTextField();
	private JTextField withInFiled = new JTextField(); // 公開から◯日以内
	private JTextField funFiled = new JTextField(); // お気に入りが◯件以上
	private JTextField extendDateFiled = new JTextField();
	private JButton extendButton = new JButton("延長する");
	private JButton deleteButton = new JButton("全て削除する");
	private JPasswordField passFiled = new JPasswordField();
	private JCheckBox stockCheckBox = new JCheckBox("");
	private JCheckBox headlessModeCheckBox = new JCheckBox("非表示モード");
	private SettingDialog dialog = new SettingDialog();
	private JFrame alert = new JFrame();
	private JMenuBar menubar = new JMenuBar();
	private JMenu menu = new JMenu("設定");
	private JMenuItem menuitemChangeHome = new JMenuItem("ホームディレクトリの変更");
	private JMenu helpMenu = new JMenu("ヘルプ");
	private JMenuItem menuitemContact = new JMenuItem("お問い合せ");
	private StockConfig stockConfig = new StockConfig();
	private JButton checkButton = new JButton("在庫を確認する");
	private JTextField exceptionIdsField = new JTextField();
	/**
	 * The index in this array is the contract between the combo box and the saved setting:
	 * getStockConfig stores the text at the selected index, and the constructor maps that same
	 * text back to an index.
	 */
	private String[] switchActions = { "出品する", "停止する" };
	private JComboBox selectSwitchComboBox = new JComboBox<String>(switchActions);

	public static void main(String[] args) {
		// The frame is built even in command-line mode, because the constructor also creates the
		// working folders and loads the saved settings.
		StockManager stockManager = new StockManager();

		// コマンド実行
		if (args.length >= 4) {
			// Arguments are read in the order mail, access code, minimum days, maximum days.
			// Anything after the fourth argument is ignored, and with fewer than four the window
			// opens instead.
			StockConfig stockConfig = new StockConfig();
			stockConfig.setMail(args[0]);
			stockConfig.setPass(args[1]);
			stockConfig.setMinDays(args[2]);
			stockConfig.setMaxDays(args[3]);

			try {
				// This runs on the main thread without runTask, so the ApiException handling and
				// the session close are repeated here.
				stockManager.checkStock(stockConfig);

			} catch (ApiException error) {
				// サーバーからのエラー
				ApiSession.showFailure(error);
				return;

			} finally {
				ApiSession.close();
			}

		} else {
			stockManager.setVisible(true);
		}
	}

	// 画面を作成
	public StockManager() {
		// 初期化
		Config.fileMaker();
		// mkdir only reports failure through its return value, which is ignored; an existing
		// folder is left as is.
		Config.STOCK_FOLDER.mkdir();

		// 設定ファイル
		if (Config.STOCK_CONFIG_FILE.exists()) {
			// Without a saved file, the fields are filled from the defaults of a fresh
			// StockConfig.
			stockConfig = StockConfig.readJsonFile(Config.STOCK_CONFIG_FILE);
		}

		// パネル
		JPanel p = new JPanel();
		// With no layout manager, every component below is placed by the absolute bounds it is
		// given.
		p.setLayout(null);

		// 全体
		this.setBounds(10, 10, 350, 550);
		this.setTitle("在庫管理ツール");

		// メニュー
		menu.add(menuitemChangeHome);
		menubar.add(menu);
		helpMenu.add(menuitemContact);
		menubar.add(helpMenu);
		this.setJMenuBar(menubar);

		getContentPane().add(p, BorderLayout.CENTER);

		// BUYMAアドレス
		JLabel lblAlmevan = new JLabel("BUYMAアドレス");
		lblAlmevan.setBounds(30, 20, 104, 16);
		p.add(lblAlmevan);

		mailFiled.setBounds(145, 15, 160, 26);
		mailFiled.setText(stockConfig.getMail());
		mailFiled.setColumns(13);
		p.add(mailFiled);

		// パスワード
		JLabel labelPass = new JLabel("アクセスコード");
		labelPass.setBounds(30, 50, 100, 16);
		p.add(labelPass);

		passFiled.setBounds(145, 45, 160, 26);
		passFiled.setText(stockConfig.getPass());
		p.add(passFiled);

		// 出品からの期間設定
		JLabel lblDisplay = new JLabel("出品から");
		lblDisplay.setBounds(30, 80, 104, 16);
		p.add(lblDisplay);

		minDaysFiled.setBounds(83, 75, 40, 26);
		minDaysFiled.setText(stockConfig.getMinDays());
		p.add(minDaysFiled);

		JLabel lblRange = new JLabel("〜");
		lblRange.setBounds(125, 80, 50, 16);
		p.add(lblRange);

		maxDaysFiled.setBounds(145, 75, 40, 26);
		maxDaysFiled.setText(stockConfig.getMaxDays());
		p.add(maxDaysFiled);

		JLabel lblRangeEnd = new JLabel("日経過した商品の");
		lblRangeEnd.setBounds(195, 80, 180, 16);
		p.add(lblRangeEnd);

		// 在庫を確認するボタン
		checkButton.setBounds(180, 105, 117, 29);
		checkButton.addKeyListener(this);
		checkButton.addActionListener(this);
		p.add(checkButton);

		// リクエストから出品する条件
		JLabel label_3 = new JLabel("リクエストから出品する条件");
		label_3.setBounds(30, 170, 250, 16);
		p.add(label_3);

		JLabel label_1 = new JLabel("例外キーワード");
		label_1.setBounds(30, 300, 97, 16);
		p.add(label_1);

		JLabel label_4 = new JLabel("公開から");
		label_4.setBounds(30, 210, 81, 16);
		p.add(label_4);

		JLabel label_5 = new JLabel("お気に入り");
		label_5.setBounds(30, 240, 70, 16);
		p.add(label_5);

		JLabel label_8 = new JLabel("日以内");
		label_8.setBounds(202, 210, 65, 16);
		p.add(label_8);

		JLabel label_9 = new JLabel("個以上");
		label_9.setBounds(202, 240, 65, 16);
		p.add(label_9);

		// 公開期限の延長
		JLabel label_13 = new JLabel("日");
		label_13.setBounds(195, 370, 21, 16);
		p.add(label_13);

		JLabel label_7 = new JLabel("公開期限を");
		label_7.setBounds(30, 370, 126, 16);
		p.add(label_7);

		extendButton.setBounds(212, 366, 90, 29);
		extendButton.addActionListener(this);
		p.add(extendButton);

		extendDateFiled.setText(stockConfig.getExtend());
		extendDateFiled.setColumns(10);
		extendDateFiled.setBounds(130, 366, 56, 26);
		p.add(extendDateFiled);

		deleteButton.setBounds(158, 426, 145, 29);
		deleteButton.addActionListener(this);
		p.add(deleteButton);

		exceptionKeywordsField.setColumns(10);
		exceptionKeywordsField.setText(stockConfig.getException_keywords());
		exceptionKeywordsField.setBounds(130, 295, 180, 26);
		p.add(exceptionKeywordsField);

		withInFiled.setColumns(10);
		withInFiled.setText(stockConfig.getWithIn());
		withInFiled.setBounds(129, 205, 56, 26);
		p.add(withInFiled);

		funFiled.setColumns(10);
		funFiled.setText(stockConfig.getFun());
		funFiled.setBounds(129, 235, 56, 26);
		p.add(funFiled);

		// 例外商品ID
		JLabel lblid = new JLabel("例外商品ID");
		lblid.setBounds(30, 270, 97, 16);
		p.add(lblid);

		exceptionIdsField.setColumns(10);
		exceptionIdsField.setBounds(130, 265, 180, 26);
		exceptionIdsField.setText(stockConfig.getException_ids());
		p.add(exceptionIdsField);

		// separator1
		JSeparator separator = new JSeparator();
		separator.setBounds(32, 141, 278, 17);
		p.add(separator);

		// 情報が取れない時の扱い
		JLabel lblNewLabel_3 = new JLabel("情報が取れない時は");
		lblNewLabel_3.setBounds(30, 330, 120, 26);
		p.add(lblNewLabel_3);

		selectSwitchComboBox.setBounds(170, 330, 120, 27);

		// 設定ファイルの状態を反映
		if (stockConfig.getInStockTo().equals("出品する")) {
			// If the saved text matches neither action, no index is set here and the combo box
			// keeps its initial selection.
			selectSwitchComboBox.setSelectedIndex(0);

		} else if (stockConfig.getInStockTo().equals("停止する")) {
			selectSwitchComboBox.setSelectedIndex(1);
		}

		p.add(selectSwitchComboBox);

		// separator2
		JSeparator separator_1 = new JSeparator();
		separator_1.setBounds(30, 400, 278, 17);
		p.add(separator_1);

		JLabel label = new JLabel("出品停止の商品を");
		label.setBounds(30, 430, 126, 16);
		p.add(label);

		// ヘッドレスモード
		headlessModeCheckBox.setSelected(stockConfig.isHeadlessMode());
		headlessModeCheckBox.setBounds(27, 115, 126, 16);
		p.add(headlessModeCheckBox);

		// ウィンドウを閉じる時のリスナー
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the whole JVM, including any task still running on the
				// background thread.
				System.exit(0);
			}
		});

		// ホームディレクトリを変更した時
		JFrame parent = this;
		menuitemChangeHome.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Centres the home-directory dialog over this frame each time it is opened.
				dialog.setLocationRelativeTo(parent);
				dialog.showDialog();
			}
		});

		// お問い合せ
		menuitemContact.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Utility.openURI("https://support.example/contact/");
			}
		});
	}

	// 在庫確認
	private void checkStock(StockConfig stockConfig) {
		// Auth
		User user = new User();
		user.setEmail(stockConfig.getMail());
		// A failed license check shows a dialog and returns before any browser is started, so the
		// finally block below never runs for that case.
		if (!user.hasStockManager()) {
			// 認証が出来ない場合にエラーメッセージを表示
			noLicenseMessage();
			return;
		}

		// BUYMAに接続
		Almevan almevan = new Almevan();

		try {
			// The headless flag comes from the checkbox as saved in the config, so the browser
			// window is hidden only when that box was ticked.
			almevan.startChrome(stockConfig.isHeadlessMode());
			almevan.openLoginPage();

			// The access code is turned into the login cookie value. If the cookie is not
			// accepted, userId stays null and is still passed to verifyAlmevanId, which decides
			// the outcome.
			String value = Regex.toLoginKey(stockConfig.getPass());
			// userId stays null when the cookie is not accepted, and it is passed to verifyAlmevanId
			// as it is.
			String userId = null;
			if (almevan.setAlmevanCookie(value)) {
				userId = almevan.readUserId();
			}

			// 認証
			ApiSession.current().verifyAlmevanId(userId);

			// The scanner drives the same browser session that was logged in above, so it must get
			// the driver before readItems runs. Items come from ApiSession.listRange using the day
			// bounds converted by Item.toIntPric.
			StockScan stockScan = new StockScan();
			stockScan.setDriver(almevan.getDriver());

			// 出品からの経過日数の範囲で商品を取得
			ArrayList<Item> items = Item.toItems(ApiSession.current()
					.listRange(Item.toIntPric(stockConfig.getMinDays()), Item.toIntPric(stockConfig.getMaxDays())));

			// 在庫状況のCSVを作成
			stockScan.readItems(items, 24);

			// 完了メッセージ
			doneMessage();
			// Reached only when every earlier step succeeded; an ApiException skips the message
			// and propagates to the caller.
			Utility.openFolder(Config.STOCK_FOLDER.getAbsolutePath());

		} 

		finally {
			// The driver may be null if startChrome failed, so it is quit only when it exists.
			// This keeps the browser from outliving the task on both success and failure.
			if (almevan.getDriver() != null) {
				almevan.getDriver().quit();
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Enter pressed while the check button has focus runs the same path as clicking it.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			checkItemsStock();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	// ライセンス認証エラーのときに表示
	private void noLicenseMessage() {
		// アラート
		JOptionPane.showMessageDialog(alert,
				"ライセンス認証でエラーが発生致しました。\nメールアドレスに誤りがないか確認してください。", "ライセンスエラー",
				JOptionPane.ERROR_MESSAGE);
		// The error dialog uses the hidden alert frame as its parent and then shows that frame.
		alert.setVisible(true);
	}

	// 完了メッセージ
	private void doneMessage() {
		JOptionPane.showMessageDialog(alert,
				"在庫状況の確認が終了しました。\nBUYMAフォルダの中の「stock」フォルダ内に作成されたCSVファイルから在庫状況を確認してください。");
	}

	// ボタンが押されたあとの挙動
	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();

		// Listeners are matched by comparing the source against each button field, so a new button
		// needs its own branch here.
		if (obj == checkButton) {
			checkItemsStock();

		} else if (obj == extendButton) {
			extendItems(); // 公開期限延長

		} else if (obj == deleteButton) {
			deleteAllStopedItems(); // 出品停止商品を全て削除する
		}
	}

	private StockConfig getStockConfig() {
		// 設定ファイル
		StockConfig stockConfig = new StockConfig();

		stockConfig.setMail(mailFiled.getText());

		// An empty access-code field is filled with the cookie stored for the entered mail. This
		// makes hasPassword, which runs after this method, pass whenever such a cookie exists.
		if (passFiled.getText().length() == 0) {
			passFiled.setText(Almevan.readCookie(stockConfig.getMail()));
		}

		stockConfig.setPass(passFiled.getText());
		stockConfig.setMinDays(minDaysFiled.getText());
		stockConfig.setMaxDays(maxDaysFiled.getText());
		stockConfig.setHeadlessMode(headlessModeCheckBox.isSelected());
		stockConfig.setException_ids(exceptionIdsField.getText());
		stockConfig.setException_keywords(exceptionKeywordsField.getText());
		stockConfig.setStockCheck(stockCheckBox.isSelected());
		// Saves the action text rather than the index, so the file holds one of the two strings
		// that the constructor compares against.
		stockConfig.setInStockTo(switchActions[selectSwitchComboBox.getSelectedIndex()]);
		stockConfig.setExtend(extendDateFiled.getText());
		stockConfig.setFun(funFiled.getText());
		stockConfig.setWithIn(withInFiled.getText());

		return stockConfig;
	}

	private void saveStockConfig(StockConfig stockConfig) {
		// Serializes the config and overwrites the settings file that the constructor reads at
		// startup.
		String jsonString = JsonDao.toJson(stockConfig);
		JsonDao.toJsonFile(jsonString, Config.STOCK_CONFIG_FILE.getAbsolutePath());
	}

	// 在庫確認ボタンを押したときの動作
	public void checkItemsStock() {
		// Settings are saved before the password check, so they persist even when hasPassword
		// fails and nothing runs, with no message shown.
		StockConfig stockConfig = getStockConfig();
		saveStockConfig(stockConfig);

		if (hasPassword()) {
			runTask(() -> {
				checkStock(stockConfig);
			});
		}
	}

	// 期限延長
	public void extendItems() {
		StockConfig stockConfig = getStockConfig();
		saveStockConfig(stockConfig);

		if (hasPassword()) {
			// Each press creates a new Switcher inside the background task; nothing is shared
			// between runs.
			Switcher switcher = new Switcher();

			runTask(() -> {
				switcher.saleRequestItems(stockConfig);
			});
		}
	}

	// 出品停止中の商品を全て削除
	public void deleteAllStopedItems() {
		StockConfig stockConfig = getStockConfig();
		saveStockConfig(stockConfig);

		if (hasPassword()) {
			Switcher switcher = new Switcher();

			runTask(() -> {
				switcher.deleteAllStopItems(stockConfig);
			});
		}
	}

	// パスワード入力確認
	private boolean hasPassword() {
		// Checks the field after getStockConfig may have filled it from the stored cookie.
		if (passFiled.getPassword().length == 0) {
			return false;
		} else {
			return true;
		}
	}

	// ボタンを無効にして別スレッドで処理を実行
	private void runTask(Runnable task) {
		// All three buttons are disabled together, so only one task can be started from the window
		// at a time.
		checkButton.setEnabled(false);
		extendButton.setEnabled(false);
		deleteButton.setEnabled(false);

		new Thread(() -> {
			try {
				// Only ApiException is caught. Any other exception ends the thread, but the
				// finally block still closes the session and re-enables the buttons.
				task.run();
			} catch (ApiException e) {
				ApiSession.showFailure(e);
			} finally {
				ApiSession.close();
				// Re-enabling is posted to the Swing event thread because this code runs on the
				// "stock-manager" worker thread.
				SwingUtilities.invokeLater(() -> {
					checkButton.setEnabled(true);
					extendButton.setEnabled(true);
					deleteButton.setEnabled(true);
				});
			}
		}, "stock-manager").start();
	}
}
