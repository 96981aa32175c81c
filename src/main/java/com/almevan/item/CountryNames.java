package com.almevan.item;

import java.util.Set;

/**
 * The names ALMEVAN's place menus offer, one set per level of "海外|国内:area:country:local": abroad
 * the area, country and city, at home the prefecture.
 */
public class CountryNames {

	public static final Set<String> area_1 = Set.of("海外", "国内");

	public static final Set<String> area_2 = Set.of("ヨーロッパ", "北米", "中南米", "アジア", "オセアニア", "中東", "アフリカ",
			"北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県", "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県", "東京都",
					"神奈川県", "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県", "岐阜県", "静岡県", "愛知県", "三重県", "滋賀県", "京都府",
					"大阪府", "兵庫県", "奈良県", "和歌山県", "鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県", "高知県",
					"福岡県", "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県");

	public static final Set<String> area_3 = Set.of("イギリス", "イタリア", "フランス", "ドイツ", "スペイン", "オランダ", "ベルギー",
			"スイス", "デンマーク", "スウェーデン", "アメリカ", "カナダ", "メキシコ", "ブラジル", "韓国", "中国", "香港", "台湾", "タイ", "シンガポール",
			"オーストラリア", "ニュージーランド", "アラブ首長国連邦", "南アフリカ");

	public static final Set<String> area_4 = Set.of("選択なし", "ロンドン", "ミラノ", "ローマ", "フィレンツェ", "パリ", "ニューヨーク",
			"ロサンゼルス", "ソウル", "シドニー");
}
