/*
 * Lets the user choose a new home folder and saves it for the next launch. showDialog must be
 * called to open it: it fills the read-only path field with Config.ALMEVAN_FOLDER, starts the
 * chooser there and shows the dialog modally. The browse button replaces the path with a folder
 * picked through fileSelector. OK creates the folder if the user agrees, stores the path through
 * the SettingInfo singleton and exits the JVM. Cancel only hides the dialog, so it can be shown
 * again.
 */
package ListGetter.ListGetter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

public class SettingDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTextField pathText;
	/**
	 * Kept as a field so the chooser remembers its directory between browses.
	 */
	JFileChooser filechooser = new JFileChooser();
	
	public static void main(String[] args) {
		try {
			SettingDialog dialog = new SettingDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public SettingDialog() {
		setTitle("ホームディレクトリの変更");
		setBounds(100, 100, 597, 119);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		SpringLayout sl_contentPanel = new SpringLayout();
		contentPanel.setLayout(sl_contentPanel);
		JButton selectDirBtn = new JButton("参照");
		selectDirBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File path = fileSelector();
				if(path != null){
					pathText.setText(path.getAbsolutePath());
				}
			}
		});
		// With these constraints the field stretches with the dialog, and the button's width is
		// fixed by the arithmetic. The button starts 23 px right of the field's east edge, which
		// is 77 px from the panel's edge, and ends 10 px from that edge, giving 77 - 23 - 10 = 44
		// px.
		sl_contentPanel.putConstraint(SpringLayout.EAST, selectDirBtn, -10, SpringLayout.EAST, contentPanel);
		contentPanel.add(selectDirBtn);
		{
			pathText = new JTextField();
			sl_contentPanel.putConstraint(SpringLayout.NORTH, selectDirBtn, 0, SpringLayout.NORTH, pathText);
			sl_contentPanel.putConstraint(SpringLayout.WEST, selectDirBtn, 23, SpringLayout.EAST, pathText);
			sl_contentPanel.putConstraint(SpringLayout.WEST, pathText, 10, SpringLayout.WEST, contentPanel);
			sl_contentPanel.putConstraint(SpringLayout.EAST, pathText, -77, SpringLayout.EAST, contentPanel);
			sl_contentPanel.putConstraint(SpringLayout.NORTH, pathText, 10, SpringLayout.NORTH, contentPanel);
			contentPanel.add(pathText);
			pathText.setColumns(10);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			JDialog parent = this;
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						File tmp = new File(pathText.getText());
						if(!tmp.exists()){
							int check = JOptionPane.showConfirmDialog(parent,"フォルダが存在しません。作成しますか？","確認",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
							// JOptionPane.OK_OPTION equals YES_OPTION, so Yes continues. No, or
							// closing the prompt, leaves the dialog open with nothing saved.
							if(check != JOptionPane.OK_OPTION) return;
							//フォルダ作成される
							tmp.mkdirs();
						}
						JOptionPane.showMessageDialog(parent,"次回の起動から有効になります。\nツールを終了します。再度、起動してください。","注意",JOptionPane.ERROR_MESSAGE);
						// The path is saved only after the notice is closed; the process then
						// exits, so the new home takes effect on restart.
						SettingInfo info = SettingInfo.getInstance();
						info.setHomePath(tmp);
						info.save();
						setVisible(false);
						//ツール終了
						System.exit(0);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("キャンセル");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The dialog is hidden rather than disposed, because MainPanel keeps one
						// instance and reopens it.
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
	
	public void showDialog(){
		//テキストエリア
		pathText.setEditable(false);
		//カレントパスを設定
		pathText.setText(Config.ALMEVAN_FOLDER.getAbsolutePath());
		//ダイアログ初期ディレクトリ設定
		filechooser.setCurrentDirectory(Config.ALMEVAN_FOLDER);
		//ダイアログ表示
		setModal(true);
		setVisible(true);
	}
	
	public File fileSelector(){
		// Limits the chooser to directories. It returns null on cancel or error, which the browse
		// handler ignores.
		filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int selected = filechooser.showOpenDialog(this);
		if (selected == JFileChooser.APPROVE_OPTION){
			return filechooser.getSelectedFile();
		}
		return null;
	}
}
