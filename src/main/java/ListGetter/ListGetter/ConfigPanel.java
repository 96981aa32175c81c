/*
 * Shows every settings property and every item template property as a labelled text field, then
 * writes both back as JSON. The constructor turns a Config and an Item into maps with Jackson.
 * addFields adds one label and one field per entry and records the field under its property name
 * in configFields or itemFields. save reverses this: values collects the trimmed texts, Jackson
 * converts them back into the two types, and Json.export writes them.
 */
package ListGetter.ListGetter;

import com.almevan.Item;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * 初期設定: the price and site settings (config/config.txt) and the item template
 * (config/item.txt) the lists start from. It opens itself; 保存 writes both files.
 */
public class ConfigPanel extends JFrame {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final Map<String, String> LABELS = new HashMap<String, String>();
	static {
		// Pairs of property name and label; the loop reads them two at a time, so the array must
		// keep an even length.
		String[] labels = { "rate", "為替レート", "itemRate", "商品別率", "interFee", "国際送料", "localFee", "国内送料", "taxRate", "関税率(%)",
				"farEmail", "Raldenoメール", "farPass", "Raldeno Cookie", "matchCookies", "MatchesFashion Cookie",
				"listFolderCondition", "リストフォルダ (site/tool/url)", "header", "商品名の前 ($BRAND)" };
		for (int i = 0; i < labels.length; i += 2) {
			LABELS.put(labels[i], labels[i + 1]);
		}
	}
	private final Map<String, JTextField> configFields = new LinkedHashMap<String, JTextField>();
	private final Map<String, JTextField> itemFields = new LinkedHashMap<String, JTextField>();

	public ConfigPanel() {
		super("初期設定");
		Json json = new Json();
		Config config = json.getConfig();
		Item item = json.getItem();
		JPanel form = new JPanel(new GridLayout(0, 2, 6, 4));
		// A missing Config or Item falls back to a fresh one, so the form still lists every
		// property with its default.
		addFields(form, MAPPER.convertValue(config == null ? new Config() : config, Map.class), configFields);
		addFields(form, MAPPER.convertValue(item == null ? new Item() : item, Map.class), itemFields);
		JButton save = new JButton("保存");
		save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		getContentPane().add(new JScrollPane(form), BorderLayout.CENTER);
		getContentPane().add(save, BorderLayout.SOUTH);
		setSize(560, 640);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private static void addFields(JPanel form, Map<?, ?> values, Map<String, JTextField> fields) {
		for (Map.Entry<?, ?> value : values.entrySet()) {
			String key = String.valueOf(value.getKey());
			// A null value shows as an empty field, so after saving it comes back as an empty
			// string rather than null.
			JTextField field = new JTextField(value.getValue() == null ? "" : String.valueOf(value.getValue()), 20);
			form.add(new JLabel(LABELS.getOrDefault(key, key)));
			form.add(field);
			fields.put(key, field);
		}
	}

	private static Map<String, String> values(Map<String, JTextField> fields) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Map.Entry<String, JTextField> field : fields.entrySet()) {
			values.put(field.getKey(), field.getValue().getText().trim());
		}
		return values;
	}

	/** Writes the settings and the template as Json reads them back, then closes. */
	private void save() {
		try {
			new Config().makeConfigFolder();
			// Converting to Config.class runs its setters, so farPass and matchCookies pass
			// through their conversion and may open a help page while saving.
			Json.export(Config.CONFIG_File, MAPPER.writeValueAsString(MAPPER.convertValue(values(configFields), Config.class)));
			Json.export(Config.ITEM_CONFIG_File, MAPPER.writeValueAsString(MAPPER.convertValue(values(itemFields), Item.class)));
			dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
