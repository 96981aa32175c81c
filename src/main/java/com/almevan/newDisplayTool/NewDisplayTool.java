/*
 * Runs the main window of a desktop tool that loads a spreadsheet of items from a CSV file into a
 * table and then submits them one by one through a browser-driven NewDisplay session, either as
 * listings or as drafts. A CSV reaches loadCsv from the file chooser, a drag and drop, the reload
 * button or an external edit; loadCsv validates each item in the background and fills the table.
 * Column 0 of every row holds the CsvItem itself, which the renderer, the error pane and the run
 * loop read back. start() runs the submissions on a worker thread, writes the status into the
 * table, moves finished item folders and rewrites a retry CSV of the items left. Mode, date range
 * and headless flag are kept in Config and written out before each run.
 */
package com.almevan.newDisplayTool;

import ListGetter.ListGetter.SettingDialog;
import ListGetter.ListGetter.VersionChecker;

import com.almevan.Almevan;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

import net.dalledor.api.ApiException;
import net.dalledor.api.ApiSession;
import net.monokoko.lang.MyException;

import net.monokoko.Utility;

import org.openqa.selenium.WebDriverException;

public class NewDisplayTool extends JFrame implements ActionListener, KeyListener, ChangeListener, MouseListener {

	private static final long serialVersionUID = 12L;
	
	
	private final String TITLE = "出品ツール";
	private static final String tool = "NewDisplay";
	private VersionChecker versionChecker = new VersionChecker();
	
	/**
	 * Right-click menu for the error text area; its only item copies the selected text to the
	 * system clipboard.
	 */
	private JPopupMenu popup = new JPopupMenu();
	
	private JScrollPane sp = null;	
	private JTable table = null;
	private DefaultTableModel tableModel = null;
	private ButtonGroup display = new ButtonGroup();		

	private JMenuBar menubar = new JMenuBar();
	private SettingDialog dialog = new SettingDialog();

	
    private JMenuItem copyMenuItem = new JMenuItem("コピー");
	private StringBuffer buffer = new StringBuffer();
	/**
	 * One system clipboard is shared by the paste menus of the login boxes and by the copy item of
	 * the error pane.
	 */
	private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	
	private JMenu menu = new JMenu("設定");
	private JMenuItem menuitemChangeHome = new JMenuItem("ホームディレクトリの変更");

	private JMenu helpMenu = new JMenu("ヘルプ");
	private JLabel mailLabel = new JLabel("BUYMAメールアドレス");
	private JLabel passLabel = new JLabel("アクセスコード");
	
	private JButton csvButton = new JButton("出品シートを選択");
	private JButton reloadCsvButton = new JButton("再読込");
	
	private JButton startButton = new JButton("開始");
	private JMenuItem menuitemContact = new JMenuItem( "お問い合せ" );
	private JMenuItem menuitemQA = new JMenuItem( "Q & A" );

	private JLabel dateRangeLabel = new JLabel("日以内に出した商品は除外する");
	private JButton errorFolderButton = new JButton("エラーを確認");
	private JButton helpButton = new JButton("Q&A");

	private JRadioButton sale = new JRadioButton("出品");
	private JRadioButton save = new JRadioButton("下書き");

	private JCheckBox headlessCheckBox = new JCheckBox();
	private JLabel headlessLabel = new JLabel("非表示モード");

	private JTextField mailBox = new JTextField(15);

	
	private JTextArea errorTextArea = new JTextArea();
	private JScrollPane errorScrollPane = null;
	
	private JPasswordField passBox = new JPasswordField(15);
	
    /**
     * Gives a text box a right-click menu with a single paste item. Only plain-text clipboard
     * content is inserted, and replaceSelection either overwrites the selected text or inserts at
     * the caret. Other content is ignored, and a read failure is only printed.
     */
    private void setupPastePopupMenu(JTextComponent textComponent) {
        JPopupMenu pastePopup = new JPopupMenu();
        JMenuItem pasteItem = new JMenuItem("貼り付け");
        pasteItem.addActionListener(e -> {
            try {
                if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                    String text = (String) clipboard.getData(DataFlavor.stringFlavor);
                    textComponent.replaceSelection(text);
                }
            } catch (UnsupportedFlavorException | IOException ex) {
                ex.printStackTrace();
            }
        });
        pastePopup.add(pasteItem);
        textComponent.setComponentPopupMenu(pastePopup);
    }

	private JTextField csvLabel = new JTextField();
	private JTextField dateRangeBox = new JTextField(2);

	private File csvFile = null;
	/**
	 * Items of the current sheet; the run loop removes finished items from this list, and whatever
	 * is left is written to the retry CSV.
	 */
	private List<CsvItem> items = null;
	private Log log = new Log();

	static final String ITEMLIST_URL = "https://www.almevan.com/my/buyeritems/";

	public Log getLog() {
		return log;
	}

	public static void main(String[] args) {
		ApiSession.launch(ApiSession.Product.DISPLAY, NewDisplayTool::new);
	}

	/**
	 * Builds the whole window with absolute positions, restores the saved settings, shows the
	 * frame and then checks for a newer version. Config must be readable first, because the mail
	 * address, the date range, the sheet path and the mode are all read from it.
	 */
	public NewDisplayTool() {
		logSystemInfo();
		
		// If the app data cannot be prepared and a data file already exists in the home directory,
		// that file is deleted and the process exits with -1, so the next launch starts from
		// defaults. If no such file exists, startup continues.
		try {
			Config.fileMaker();
		} catch (Exception e) {
			File config = new File(Utility.HOME_PATH() + File.separator + ".NewDisplayTool");
			if(config.exists()) {
				config.delete();
				JOptionPane.showMessageDialog(new JFrame(), "アプリデータファイル読み込みに失敗しました。BUYMAフォルダの場所を初期化します。");
				System.exit(-1);
			}
		}
		String mail = Config.readUserInfo();		
		setTitle(TITLE);
		setBounds(400, 0, 880, 720);
		setResizable(false);
		addKeyListener(this);
		getContentPane().setLayout(null);
		// set menu
		menuitemQA.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				Utility.openURI("https://support.example/qa/");
			}
		} );
		menuitemContact.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				Utility.openURI("https://support.example/contact/");
			}
		} );
		JFrame parent = this;
		menuitemChangeHome.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				dialog.setLocationRelativeTo( parent );
				dialog.showDialog();
			}
		} );
		menu.add( menuitemChangeHome );
		menubar.add( menu );

		helpMenu.add( menuitemQA );
		helpMenu.add( menuitemContact );
		menubar.add( helpMenu );
		setJMenuBar( menubar );

		
		csvButton.addActionListener(this);
		reloadCsvButton.addActionListener(this);
		startButton.addActionListener(this);
		sale.addActionListener(this);
		save.addActionListener(this);
		errorFolderButton.addActionListener(this);
		helpButton.addActionListener(this);		
		addKeyListener(this);
		mailBox.addKeyListener(this);
		passBox.addKeyListener(this);
		startButton.addKeyListener(this);
		errorFolderButton.addKeyListener(this);				
		sale.addChangeListener(this);
		save.addChangeListener(this);

        copyMenuItem.addActionListener(this);

        popup.add(copyMenuItem);

		display.add(sale);
		display.add(save);
		mailBox.setText(mail);
		// A stored mail address means an access code can be read back later, so the password box
		// gets placeholder text instead of staying empty; start() replaces text of that shape with
		// the stored code.
		if (mail.length() > 0) {
			passBox.setText("*******************");
		}
		setupPastePopupMenu(mailBox);
		setupPastePopupMenu(passBox);
		dateRangeBox.setText(String.valueOf(Config.getDuplicateDateRange()));
		csvLabel.setEditable(false);
		csvFile = new File(Config.getNewItemCsv());
		if (Config.isDisplay()) {
			sale.setSelected(true);
		} else {
			save.setSelected(true);
		}
		if (Config.isHeadlssMode()) {
			headlessCheckBox.setSelected(true);
		}
		// The content pane has a null layout, so every component is placed by pixel; boxHeight 25
		// keeps the rows aligned.
		int boxWidth = 180;
		int boxHeight = 25;
		mailLabel.setBounds(30, 10, boxWidth, boxHeight);
		mailBox.setBounds(30, 40, boxWidth, boxHeight);
		passLabel.setBounds(220, 10, boxWidth, boxHeight);
		passBox.setBounds(220, 40, boxWidth, boxHeight);

		csvButton.setBounds(430, 39, 150, boxHeight);
		csvLabel.setBounds(590, 39, 180, boxHeight);
		reloadCsvButton.setBounds(780, 39, 80, boxHeight);
		
		errorTextArea.addMouseListener(this);
		errorScrollPane = new JScrollPane(errorTextArea);
		errorScrollPane.setBounds(30, 440, 830, 150);
		getContentPane().add(errorScrollPane);

		errorFolderButton.setBounds(25, 600, 120, boxHeight);
		helpButton.setBounds(150, 600, 70, 25);
		dateRangeBox.setBounds(230, 600, 65, 26);
		dateRangeBox.setColumns(10);
		dateRangeLabel.setBounds(300, 600+5, 213, 16);

		headlessCheckBox.setBounds(500, 600, 25, boxHeight);
		headlessLabel.setBounds(500+30, 600, 100, boxHeight);

		save.setBounds(500+120, 600, 75, boxHeight);
		sale.setBounds(500+200, 600, 75, boxHeight);
		startButton.setBounds(500+280, 600, 80, boxHeight);

		getContentPane().add(mailLabel);
		getContentPane().add(mailBox);
		getContentPane().add(passLabel);
		getContentPane().add(passBox);

		getContentPane().add(csvButton);
		getContentPane().add(csvLabel);
		getContentPane().add(reloadCsvButton);

		getContentPane().add(dateRangeLabel);
		getContentPane().add(headlessLabel);
		getContentPane().add(headlessCheckBox);
		getContentPane().add(sale);
		getContentPane().add(save);
		getContentPane().add(startButton);
		getContentPane().add(errorFolderButton);
		getContentPane().add(helpButton);
		getContentPane().add(popup);
		getContentPane().add(dateRangeBox);

		// Column 0 is the hidden CsvItem, 1 shows the run status, 2 the error text, and columns 3
		// onward follow sheet columns A to Y, which is why the renderer subtracts 3 to get a data
		// position.
		String[] columnNames = { "", "", "", "＊フォルダ名(A)", "＊商品名(B)", "＊ブランド(C)", "モデル・ライン(D)", "＊カテゴリ(E)", "＊商品コメント(F)",
				"＊サイズ補足(G)", "購入期限(H)", "仕入れ先URL(I)", "＊買付け地(J)", "ショップ名(K)", "＊発送地(L)", "仕入先保存(M)",
				"＊色の系統(N)", "＊サイズ展開(O)", "シーズン(P)", "タグ(Q)", "テーマ(R)", "＊価格(S)", "参考価格(T)", "＊配送方法ID(U)", "＊数量(V)", "型番：メモ(W)", "関税負担(X)", "メモ(Y)"

		};

		tableModel = new DefaultTableModel(columnNames, 0);
		table = new JTable(tableModel);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    table.setDefaultRenderer(Object.class, new StripeTableRenderer());

	    // Selecting a row shows that item's error message; events still adjusting are skipped so a
	    // drag selection updates the pane only once.
	    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	        @Override
	        public void valueChanged(ListSelectionEvent e) {
	            if (e.getValueIsAdjusting()) return;
	            updateErrorText();
	        }
	    });

		sp = new JScrollPane(table);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		sp.setPreferredSize(new Dimension(820, 340));
		sp.setBounds(30, 80, 830, 340);

		DefaultTableColumnModel columnModel = (DefaultTableColumnModel) table.getColumnModel();
		int index = 0;
		// hidden column holding the CsvItem
		columnModel.getColumn(index).setMinWidth(0);
		// Minimum and maximum width 0 hide the CsvItem column while keeping it in the model.
		columnModel.getColumn(index++).setMaxWidth(0);
		// The index runs from 1 to 27 after the hidden column, one width for each of the 28 column
		// names.
		columnModel.getColumn(index++).setPreferredWidth(60);
		columnModel.getColumn(index++).setPreferredWidth(120);
		columnModel.getColumn(index++).setPreferredWidth(100);
		columnModel.getColumn(index++).setPreferredWidth(300);
		columnModel.getColumn(index++).setPreferredWidth(100);
		columnModel.getColumn(index++).setPreferredWidth(100);
		columnModel.getColumn(index++).setPreferredWidth(200);
		columnModel.getColumn(index++).setPreferredWidth(200);
		columnModel.getColumn(index++).setPreferredWidth(200);
		columnModel.getColumn(index++).setPreferredWidth(100);
		columnModel.getColumn(index++).setPreferredWidth(200);
		columnModel.getColumn(index++).setPreferredWidth(200);
		columnModel.getColumn(index++).setPreferredWidth(100);
		columnModel.getColumn(index++).setPreferredWidth(150);
		columnModel.getColumn(index++).setPreferredWidth(70);
		columnModel.getColumn(index++).setPreferredWidth(200);
		columnModel.getColumn(index++).setPreferredWidth(200);
		columnModel.getColumn(index++).setPreferredWidth(100);
		columnModel.getColumn(index++).setPreferredWidth(200);
		columnModel.getColumn(index++).setPreferredWidth(100);
		columnModel.getColumn(index++).setPreferredWidth(66);
		columnModel.getColumn(index++).setPreferredWidth(70);
		columnModel.getColumn(index++).setPreferredWidth(200);
		columnModel.getColumn(index++).setPreferredWidth(200);
		columnModel.getColumn(index++).setPreferredWidth(200);
		columnModel.getColumn(index++).setPreferredWidth(70);
		columnModel.getColumn(index++).setPreferredWidth(200);

		getContentPane().add(sp);

		// Dropping a file on the table area loads it as the new sheet.
		sp.setTransferHandler(new DropFileHandler());

		// On first focus the cursor goes to the password box when a mail address is already filled
		// in, otherwise to the mail box.
		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
			// メールアドレスが設定されている場合、パスワードからスタートする。
			public Component getInitialComponent(Window w) {
				if (mailBox.getText() != null && !mailBox.getText().equals("")) {
					return passBox;
				}
				return mailBox;
			}
		});

		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setVisible(true);

		// The version check runs after setVisible, so the update dialog appears over the visible
		// window.
		if (versionChecker.hasNewVersion("https://support.example/download/")) {
			 versionChecker.showUpdateDialog("https://support.example/download/");
		}
	}
	
	private void logSystemInfo() {
	    String info = String.format(
	        "System Information:\n" +
	        "OS Name: %s\n" +
	        "OS Version: %s\n" +
	        "OS Arch: %s\n" +
	        "Java Version: %s\n" +
	        "Java Vendor: %s\n" +
	        "Java Home: %s\n" +
	        "User Home: %s\n" +
	        "User Dir: %s\n" +
	        "File Encoding: %s",
	        System.getProperty("os.name"),
	        System.getProperty("os.version"),
	        System.getProperty("os.arch"),
	        System.getProperty("java.version"),
	        System.getProperty("java.vendor"),
	        System.getProperty("java.home"),
	        System.getProperty("user.home"),
	        System.getProperty("user.dir"),
	        System.getProperty("file.encoding")
	    );
	    getLog().getLogger().log(Level.INFO, info);
	    // 標準出力にも出力
	    System.out.println("=== System Information ===");
	    System.out.println(info);
	    System.out.println("========================");
	}

	/**
	 * Shows the error message of the selected item. The view row is converted to a model row so
	 * the right CsvItem is read from column 0 even if the view order differs, and the caret moves
	 * to 0 so the text starts at its top.
	 */
	private void updateErrorText() {
		if(table.getSelectedRow() != -1) {
			int index = table.convertRowIndexToModel(table.getSelectedRow());
			CsvItem item = (CsvItem) tableModel.getValueAt(index, 0);
			errorTextArea.setText(item.getErrorMessage());
			errorTextArea.setCaretPosition(0);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Enter in the frame, the login boxes, the start button or the error folder button starts a
	 * run; start() itself ignores it while a run is active.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		int keycode = e.getKeyCode();
		if (keycode == KeyEvent.VK_ENTER) {
			System.out.println("Start by Enter");
			start();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	public JTextField getPassBox() {
		return passBox;
	}

	public void setPassBox(JPasswordField passBox) {
		this.passBox = passBox;
	}

	/**
	 * Sends button and menu clicks by their source component. The error folder opens in the
	 * desktop file browser only when it exists, and copying happens only when text is selected.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == startButton) {
			start();
		} else if (obj == csvButton) {
			fileSelector();
		} else if (obj == errorFolderButton) {
			File ngPath = Config.ERROR_FOLDER;
			if (ngPath.exists()) {
				try {
					Desktop.getDesktop().open(ngPath);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}else if (obj == reloadCsvButton) {
			loadCsv(csvFile);
		} else if (obj == helpButton) {
			Utility.openURI("http://support.example/qa/");
		} else if (obj == copyMenuItem) {
			if(errorTextArea.getSelectedText() != null) {
				String selectedText = errorTextArea.getSelectedText();
				StringSelection ss = new StringSelection(selectedText);
	            clipboard.setContents(ss, ss);
				System.out.println("copy on clipbord.");
			}
		}

	}

	/**
	 * Opens a chooser in the current sheet's folder, limited to .csv files. Only an approved
	 * choice replaces csvFile and reloads.
	 */
	public void fileSelector() {
		JFileChooser filechooser = new JFileChooser(csvFile.getAbsolutePath());
		FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV File(*.csv)", new String[] { "csv" });

		filechooser.setFileFilter(filter);
		// A cancelled dialog keeps the previous sheet.
		filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int selected = filechooser.showOpenDialog(this);
		if (selected == JFileChooser.APPROVE_OPTION) {
			csvFile = filechooser.getSelectedFile();
			loadCsv(csvFile);
		}
	}

	/**
	 * Returns the text after the last dot, e.g. "items.v2.csv" gives "csv"; null for a null name
	 * or a name without a dot.
	 */
	public String getSuffix(String fileName) {

		if (fileName == null)
			return null;

		// 最後の 「.」 の位置を取得
		int point = fileName.lastIndexOf(".");

		if (point != -1) {
			return fileName.substring(point + 1);
		}
		return null;
	}

	/**
	 * Starts one submission run on a new thread, so the window stays responsive. Disabling the
	 * start button here and re-enabling it only in the worker's finally block keeps a single run
	 * at a time.
	 */
	private void start() {

		JFrame f = this;
		// A run in progress keeps the start button disabled; Enter then starts no second run.
		if (!startButton.isEnabled()) {
			return;
		}
		startButton.setEnabled(false);

		Thread t = new Thread(new Runnable() {
			public void run() {
				NewDisplay newDisplay = null;
				try {

					// Screenshot numbering restarts with every run.
					screenIndex = 0;
					startButton.setEnabled(false);
					User user = new User();

					user.setEmail(mailBox.getText());
					// An empty box, or text of exactly 19 characters, is replaced with the access
					// code stored for the mail address.
					if (passBox.getText().length() == 0 || passBox.getText().length() == 19) {
						passBox.setText(Almevan.readCookie(mailBox.getText()));
					}

					// Codes shorter than 20 characters are rejected before any login: the user is
					// sent to the access-code page and the run ends.
					if (passBox.getText().length() < 20) {
						Utility.showMessage("マニュアルに沿ってアクセスコードを入力してください。アクセスコードはパスワードではありません。");
						Utility.openURI("https://support.example/access-code/");
						return;
					}

					user.setPassword(passBox.getText());
					// Settings from the window are stored in Config before the run, so the
					// duplicate check below uses the date range just typed.
					Config.setDuplicateDateRange(dateRangeBox.getText());
					Config.setHeadlssMode(headlessCheckBox.isSelected());
					saveConfig();
					// Progress messages from the session load come from a background thread and
					// are appended to the error pane on the event thread.
					user.load(ApiSession.Product.DISPLAY, message -> {
						SwingUtilities.invokeLater(() -> errorTextArea.append(message + "\n"));
					});
					// A user whose display value is 0 is sent to a support page and no items are
					// processed.
					if (user.getDisplay() == 0) {
						Utility.openURI("https://support.example/display/");
						return;
					}
					// check input
					if (user.getPassword().length() == 0) {
						System.out.println("Please enter password");
						return;
					}

					// check csv file
					if ((csvFile == null || csvFile.exists() == false)) {
						JOptionPane.showMessageDialog(f, "出品リストが正しく選択されていません\nもう一度出品リストを選択してください。");
						return;
					}

					System.out.println(Config.isDisplay());
					// Login returns null on failure; a non-null id is then used both for the
					// volume check and as the user id of the run.
					newDisplay = new NewDisplay();
					String userId = newDisplay.login(user.getEmail(), user.getPassword());
					if (userId == null) {
						Utility.showMessage(
								"BUYMAのログインに失敗しました。マニュアルに沿って再度アクセスコードの設定を行ってください。パスワードはassist123です。");
						Utility.openURI("https://support.example/access-code/");
						return;
					}
					// The items are processed only when the account is not over the volume limit;
					// otherwise the count of the last day is shown and the browser is closed.
					if (newDisplay.isTooMatchDisplay(userId) == false) {
						user.setUserId(userId);
						int orderCnt = 0;
						// Rows are walked in model order, and ItemRegistration.runnable decides
						// which items are submitted; the others keep their row unchanged.
						for (int i = 0; i < tableModel.getRowCount(); i++) {
							System.gc();
							CsvItem item = (CsvItem) tableModel.getValueAt(i, 0);
							if (ItemRegistration.runnable(item)) {
								item.status = SalePage.SALEING;
								tableModel.setValueAt("出品中", i, 1);
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										table.repaint();
									}
								});
								// Items that already have a pending registration are tracked
								// separately, because for them either kind of success finishes the
								// item.
								boolean registrationOnly = ItemRegistration.hasPending(item);
								int status = 0;
								try {
									status = newDisplay.newDisplay(item, user, Config.getDuplicateDateRange());
								} catch (ApiException ex) {
									// On an API failure the item is marked failed, its row and the
									// retry CSV are updated, and the exception is rethrown so the
									// outer handler ends the whole run.
									ItemRegistration.failed(item, ex);
									tableModel.setValueAt(item.lavel, i, 1);
									tableModel.setValueAt(item.error, i, 2);
									updateReSaleCsv(items);
									updateErrorText();
									SwingUtilities.invokeLater(() -> table.repaint());
									throw ex;
								} catch (MyException ex) {
									// A MyException only shows its message; status keeps its
									// initial 0 and the loop moves on to the next item.
									Utility.showMessage(ex.getMessage());
								}
								item.apiFailed = false;
								item.status = status;
								// An item is finished, removed from the retry list and its image
								// folder moved, when a pending item reaches either success, when a
								// listing succeeds in listing mode, or when a draft succeeds in
								// draft mode. A draft success in listing mode keeps the item in
								// the retry file.
								if ((registrationOnly && (status == SalePage.SALE_SUCCESS || status == SalePage.DRAFT_SUCCESS))
										|| (status == SalePage.SALE_SUCCESS && Config.isDisplay() == true
												|| (status == SalePage.DRAFT_SUCCESS && Config.isDisplay() == false))) {
									items.remove(item);
									moveFinishFoloder(item);
								}
								// The retry CSV is rewritten after every item, so it always
								// reflects the items still left if the run stops midway.
								updateReSaleCsv(items);

								// Each status becomes a label in column 1; only an unknown status
								// also writes the item's error text into column 2.
								if (status == SalePage.SALE_SUCCESS) {
									tableModel.setValueAt("出品完了", i, 1);
									orderCnt++;
								} else if (status == SalePage.LIMIT_ERROR) {
									tableModel.setValueAt("出品上限", i, 1);
								} else if (status == SalePage.SALE_ERROR) {
									tableModel.setValueAt("エラー", i, 1);
								} else if (status == SalePage.DRAFT_SUCCESS) {
									orderCnt++;
									if (Config.isDisplay()) {
										tableModel.setValueAt("下書き完了", i, 1);
									} else {
										tableModel.setValueAt("下書き完了", i, 1);
									}
								} else if (status == SalePage.DRAFT_ERROR) {
									tableModel.setValueAt("エラー", i, 1);
								} else if (status == SalePage.DUPLICATION_ERROR) {
									tableModel.setValueAt("重複商品", i, 1);
								} else {
									tableModel.setValueAt("エラー", i, 1);
									tableModel.setValueAt(item.error, i, 2);
								}
								updateErrorText();

								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										table.repaint();
									}
								});
							}

						}
						// A screenshot of the item list is taken only when at least one listing or
						// draft succeeded in this run.
						if (orderCnt > 0) {
							screen(newDisplay);
						}
						newDisplay.finallySetting(f);
					} else {
						Integer itemCount = newDisplay.countUserItems(userId, 1);
						String message = "<html><body>1日500出品以上、1ヶ月5000品以上出品するとBUYMAの警告の対象になりアカウント凍結となる可能性があります。<br>時間をおいて再度出品をお試しください。過去24時間の出品数:"
								+ itemCount + "品。</body></html>";
						System.out.println(message);
						NewDisplay.showDialog(message);
						newDisplay.getSalePage().getDriver().quit();
					}
				} catch(ApiException e) {
					ApiSession.showFailure(e);
					return;
				} finally {
					// Whatever happened, the browser is quit, the API session is closed and the
					// start button is enabled again; an error on quit is ignored.
					if (newDisplay != null) {
						if(newDisplay.getSalePage().getDriver() != null) {
							try {
								newDisplay.getSalePage().getDriver().quit();
							} catch(WebDriverException e) {}
						}
					}
					ApiSession.close();
					startButton.setEnabled(true);
				}
			}
		});
		t.start();
	}

	/**
	 * 失敗した商品で再出品向けファイルを更新
	 * 
	 * @param items
	 */
	private void updateReSaleCsv(List<CsvItem> items) {
		// Writes the remaining items to "再出品-<sheet name without extension>.csv" in the error
		// folder and deletes that file once no items remain, e.g. sheet "list.csv" gives
		// "再出品-list.csv".
		String fileName = "再出品-" + getPreffix(csvFile.getName()) + ".csv";
		File reOrderFile = new File(Config.ERROR_FOLDER + File.separator + fileName);
		CsvLoader.save(reOrderFile, items);
		if (items.size() == 0) {
			reOrderFile.delete();
		}
	}

	/**
	 * Moves an item's image folder from the display folder into a folder of the finish folder
	 * named after the current time, e.g. at 14:05:09 the folder goes to
	 * FINISH_FOLDER/14-05-09/<folder>. Nothing happens when the source folder does not exist.
	 */
	private void moveFinishFoloder(CsvItem item) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
		String timeFolder = sdf.format(c.getTime());

		File imageFolder = new File(Config.DISPLAY_FOLDER + File.separator + item.folder);
		if (imageFolder.exists() == false) {
			return;
		}

		File newdir = new File(Config.FINISH_FOLDER + File.separator + timeFolder + File.separator + item.folder);
		newdir.mkdirs();
		Utility.fileMove(imageFolder.getAbsolutePath(), newdir.getAbsolutePath());
	}

	/**
	 * Counter for screenshot file names; start() resets it to 0 at the beginning of every run.
	 */
	int screenIndex = 0;

	private void screen(NewDisplay newDisplay) {
		screenIndex++;
		// Names the image after the sheet and the counter, e.g. the first screenshot for
		// "list.csv" is "list.csv.1.png" in the error image folder.
		String file = Config.ERROR_IMG_FOLDER + File.separator + csvFile.getName() + "." + screenIndex + ".png";
		File out = new File(file);
		newDisplay.screen(out, ITEMLIST_URL);
	}

	/**
	 * Writes the run settings as text lines: mail address, sheet path, mode label, duplicate date
	 * range and headless flag, to the config file path.
	 */
	private void saveConfig() {
		String message = mailBox.getText() + "\n" + csvFile.getAbsolutePath() + "\n";
		if (Config.isDisplay()) {
			message += "出品";
		} else {
			message += "下書き";
		}
		message += "\n";
		message += "重複チェック:" + Config.getDuplicateDateRange() + "\n";
		message += "非常時モード:" + Config.isHeadlssMode();
		Utility.outPutLogFile(Config.CONFIG_FILE.getPath(), message);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Keeps Config's mode in step with the radio buttons; the button group ensures only one of
		// them is selected.
		if (sale.isSelected()) {
			Config.setDisplay(true);
		}
		if (save.isSelected()) {
			Config.setDisplay(false);
		}
	}

	/**
	 * ドラッグアンドドロップでCSVの読み込みを行う
	 */
	private class DropFileHandler extends TransferHandler {
		/**
		 * Accepts only drops, not clipboard pastes, and only when the content is a list of files.
		 */
		@Override
		public boolean canImport(TransferSupport support) {

			if (!support.isDrop()) {
				return false;
			}

			if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				return false;
			}

			return true;
		}

		@Override
		public boolean importData(TransferSupport support) {
			// Only the first dropped file is used: it becomes csvFile and is loaded, and the
			// method returns at once. A failed transfer is printed and still reports success.
			if (!canImport(support)) {
				return false;
			}

			Transferable t = support.getTransferable();
			try {
				java.util.List<File> files = (java.util.List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);

				for (File file : files) {
					csvFile = file;
					loadCsv(file);
					return true;
				}
			} catch (UnsupportedFlavorException | IOException e) {
				e.printStackTrace();
			}
			return true;
		}

	}

	/**
	 * Replaces non-breaking spaces with normal spaces in every text field of every loaded item,
	 * before validation sees them.
	 */
	private void replaceBadSpace() {
		for (CsvItem csvItem : items) {
			csvItem.folder = replace(csvItem.folder);
			csvItem.itemName = replace(csvItem.itemName);
			csvItem.brand = replace(csvItem.brand);
			csvItem.model = replace(csvItem.model);
			csvItem.category = replace(csvItem.category);
			csvItem.comment = replace(csvItem.comment);
			csvItem.sizeComment = replace(csvItem.sizeComment);
			csvItem.dedline = replace(csvItem.dedline);
			csvItem.url = replace(csvItem.url);
			csvItem.area = replace(csvItem.area);
			csvItem.shopName = replace(csvItem.shopName);
			csvItem.dispatchArea = replace(csvItem.dispatchArea);
			csvItem.writeBuying = replace(csvItem.writeBuying);
			csvItem.colorLine = replace(csvItem.colorLine);
			csvItem.sizeLine = replace(csvItem.sizeLine);
			csvItem.season = replace(csvItem.season);
			csvItem.tag = replace(csvItem.tag);
			csvItem.thema = replace(csvItem.thema);
			csvItem.priceA = replace(csvItem.priceA);
			csvItem.referencePrice = replace(csvItem.referencePrice);
			csvItem.shippingMethod = replace(csvItem.shippingMethod);
			csvItem.ammount = replace(csvItem.ammount);
			csvItem.memo = replace(csvItem.memo);
			csvItem.tariff = replace(csvItem.tariff);
		}
	}

	/**
	 * ノーブレークスペースを通常の空白に置換
	 * 
	 * @param str
	 * @return
	 */
	private String replace(String str) {
		// Null stays null, so empty fields of an item survive the cleanup.
		if (str == null) {
			return null;
		}
		// ノーブレークスペースを空白に変換
		return str.replaceAll("\u00A0", " ");

	}

	/**
	 * 出品シートの読み込み
	 * 
	 * @param file
	 */
	private void loadCsv(final File file) {
		// Reloads the table from a file. Label and title are taken from csvFile, so callers set
		// csvFile before calling. The table is cleared at once, and rows are added back as the
		// background worker publishes them.
		csvLabel.setText(csvFile.getName());
		csvLabel.setToolTipText(csvFile.getName());
        setTitle(TITLE + " - " + csvFile.getName());

        // removeRow(0) is repeated for the original row count, because indexes shift after each
        // removal.
        int size = tableModel.getRowCount();
		for (int i = 0; i < size; i++) {
			tableModel.removeRow(0);
		}
		
		// The title is saved and restored in done(), which removes the loading marker whatever the
		// outcome.
		final String prevTitle = getTitle();
		setTitle(prevTitle + "（読み込み中…）");
		reloadCsvButton.setEnabled(false);

		// Reading and validation run off the event thread; process() and done() run on it, where
		// the model and the window are changed.
		new javax.swing.SwingWorker<List<CsvItem>, Object[]>() {
			private Exception loadError;
			private Exception validateError;

			@Override
			protected List<CsvItem> doInBackground() {
				List<CsvItem> loaded;
				try {
					// A read failure leaves items unchanged and only sets loadError, which done()
					// reports.
					loaded = com.almevan.newDisplayTool.CsvLoader.load(file);
				} catch (Exception e) {
					loadError = e;
					return null;
				}
				// items is replaced only after a successful read; any failure from here on is kept
				// as validateError, and the rows already published stay in the table.
				try {
					items = loaded;
					replaceBadSpace();
					CsvItemValidation csvItemValidation = new CsvItemValidation();
					for (CsvItem csvItem : items) {
						// Items with a pending registration skip validation and are marked failed
						// with UNAVAILABLE, so they show as errors until they are run again.
						CsvItem validated = ItemRegistration.hasPending(csvItem) ? csvItem : csvItemValidation.apply(csvItem);
						validated.update();
						if (ItemRegistration.hasPending(validated)) {
							ItemRegistration.failed(validated,
									new ApiException(ApiException.Result.UNAVAILABLE));
						}
						// The renderer and the run loop cast column 0 back to CsvItem, so the
						// first element of each published row must be the item itself.
						publish(new Object[][] { validated.toStringArray() });
					}
				} catch (Exception e) {
					validateError = e;
				}
				return items;
			}

			@Override
			protected void process(List<Object[]> chunks) {
				for (Object[] row : chunks) {
					tableModel.addRow(row);
				}
			}

			@Override
			protected void done() {
				setTitle(prevTitle);
				reloadCsvButton.setEnabled(true);
				// A read error ends done() with its own message; a validation error gets a
				// different message telling the user to download the sheet again.
				if (loadError != null) {
					loadError.printStackTrace();
					Utility.showMessage(
							"CSVファイルの読み込みができませんでした。\n\n"
							+ " 原因として次のことが考えられます。\n"
							+ "・１行目が「メモ(Y列)」まで入力されていない。\n"
							+ "・出品シートの列の順番を変更した。\n"
							+ "・ファイル名に絵文字が含まれている。\n\n"
							+ "上記の修正をして、GoogleスプレッドシートからCSV形式でダウンロードし直して、出品ツールにセットしてください。\n"
							+ "これらの方法を試して読み込みエラーが出る場合は contact@support.example 宛にCSVファイルを添付してお問い合わせください。");
					return;
				}
				if (validateError != null) {
					validateError.printStackTrace();
					Utility.showMessage("この出品シートの入力形式に問題があります。出品シートをGoogleスプレッドシートからダウンロードし直してください。\n"
							+ "問題が解決しない場合は contact@support.example にCSVファイルを添付してお問い合わせください。");
				}
			}
		}.execute();
	}

	/**
	 * Colors each row by the status of its item and colors the text of cells that have data errors
	 * or warnings.
	 */
	class StripeTableRenderer extends DefaultTableCellRenderer {
		private final Color evenColor = new Color(240, 240, 255);
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The model is read with the view row index, so the item fits the painted row only
			// while view and model rows share the same order.
			CsvItem item = (CsvItem) tableModel.getValueAt(row, 0);
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				
		        setForeground(table.getForeground());
		        // The striped background is set first, but every status except WAIT then overrides
		        // it, so only waiting rows keep the stripe.
		        setBackground(row % 2 == 0 ? evenColor : table.getBackground());	  
				if (item.status == SalePage.INVALID) {
					setBackground(new Color(211,211,211));
				}else if (item.status == SalePage.WAIT) {
				} else if (item.status == SalePage.SALEING) {
					setBackground(Color.ORANGE);
				} else if (item.status == SalePage.SALE_SUCCESS || item.status == SalePage.DRAFT_SUCCESS) {
					setBackground(Color.YELLOW);
				} else {
					setBackground(Color.RED);
				}
			}
			// エラーのある箇所を表示
			int pos = column - 3;
			// Only data columns are checked: column 3 (folder) is position 0, column 4 position 1,
			// and so on. A cell in both lists ends up green, because the warning check runs last.
			if (pos >= 0) {
				
				if (isError(pos, item.dataErrorList)) {
					setForeground(Color.RED);
				}
				if (isError(pos, item.dataWarmList)) {
					setForeground(Color.GREEN);
				}				
			}
			// Numbers are right-aligned and everything else left-aligned; the alignment is set on
			// every call because the renderer component is reused.
			if (value instanceof Number) {
				setHorizontalAlignment(RIGHT);
			} else {
				setHorizontalAlignment(LEFT);
			}
			return this;
		}

	}

	/**
	 * True when any entry of the list has the given position; an empty list gives false.
	 */
	public boolean isError(int pos, List<DataError> dataList) {
		for (DataError dataError : dataList) {
			if (dataError.position == pos) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 拡張子なしのファイル名取得
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getPreffix(String fileName) {

		// Returns the name up to the last dot, e.g. "items.v2.csv" gives "items.v2"; a name
		// without a dot is returned whole.
		if (fileName == null)
			return null;

		// 最後の 「.」 の位置を取得
		int point = fileName.lastIndexOf(".");

		if (point != -1) {
			return fileName.substring(0, point);
		}
		return fileName;
	}

	/**
	 * The popup is checked on both press and release, because platforms differ in which event is
	 * the popup trigger.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
    }
	
	@Override
	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}


	@Override
	public void mouseClicked(MouseEvent e) {
		// Only on Windows: a double click in the error pane opens the current sheet in Notepad.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") < 0) {
			return;
		}
        if (e.getClickCount() != 2) {
            return;
        }
        if(csvFile == null) {
        	return;
        }
        if (errorTextArea == e.getSource()) {
        	showPopup(e);
        }
        // The file's modification time is saved before the editor opens; the sheet is reloaded
        // only if the file was saved later than that.
        long lm=csvFile.lastModified(); 
        ProcessBuilder pb = new ProcessBuilder("notepad.exe", csvFile.getAbsolutePath());
        try {
            Process p = pb.start();
            // waitFor blocks the calling thread until the editor is closed.
            int ret = p.waitFor();
            System.out.println("process exited with value : " + ret);
            if(lm < csvFile.lastModified()) {
            	loadCsv(csvFile);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }
	
	   /**
	    * Shows the copy menu at the mouse position when the event is the platform's popup trigger.
	    */
	   private void showPopup(MouseEvent event) {
	        if (event.isPopupTrigger()) {
	            popup.show(event.getComponent(), event.getX(), event.getY());
	        }
	    }
}
