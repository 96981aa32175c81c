/*
 * Picks the index of the option label that corresponds to a requested label, independent of any
 * browser driver. It escalates from stricter to looser comparisons and stops at the first tier
 * that yields any hit. normalize builds the key used by every tier after exact equality, and
 * parenAliases splits a label into its body and parenthesised aliases. pickUnique and
 * pickParenAlias turn a tier's hits into a result. suggest and describe are diagnostic helpers:
 * one ranks near labels for messages, the other spells out code points for logs. No member holds
 * mutable state.
 */
package com.almevan.item;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebDriver 非依存のドロップダウン項目マッチングロジック。
 * <p>
 * 選択肢の表示ラベル集合の中から「指定ラベル」に一致する {@code <option>} のインデックスを決める。
 * <p>
 * 次の順で候補を作り、完全一致以外はいずれも候補が一意のときだけ採用する。
 * <ol>
 *   <li>完全一致（文字列が同一）</li>
 *   <li>正規化一致（{@link #normalize(String)} のキーが同一）</li>
 *   <li>括弧内別名一致（{@code allowParenAlias=true} のときのみ。{@link #parenAliases(String)} 参照）</li>
 *   <li>前方一致（正規化した指定ラベルが {@value #MIN_PREFIX_LENGTH} 文字以上のときのみ）</li>
 *   <li>部分一致（正規化した指定ラベルが {@value #MIN_CONTAINS_LENGTH} 文字以上のときのみ）</li>
 * </ol>
 * 空の指定値・空の候補集合は常に不一致扱いとする。
 * 同じ優先度で複数候補が一致した場合は不一致扱いとし、曖昧候補を結果に積む。
 */
public final class DropDownLabelMatcher {

	/** describe で出力する最大文字数 */
	private static final int DESCRIBE_MAX_CHARS = 40;

	/** 前方一致を許可する指定ラベルの最小文字数 */
	private static final int MIN_PREFIX_LENGTH = 2;

	/** 部分一致を許可する指定ラベルの最小文字数 */
	private static final int MIN_CONTAINS_LENGTH = 4;

	/** 波ダッシュ類として ~ へ正規化する文字集合 */
	private static final String WAVE_DASHES = "\u301c\uff5e\u223c\u02dc\u2053";

	/** ハイフン類として - へ正規化する文字集合 */
	private static final String DASHES = "\u2010\u2011\u2012\u2013\u2014\u2015\u2212";

	/** 中黒・ドット記号として・へ正規化する文字集合 */
	private static final String MIDDLE_DOTS = "\u00b7\u2022";

	/** 除去対象の空白・不可視ゼロ幅文字集合 */
	private static final String BLANKS = "\\s\u00A0\u200B\uFEFF";

	/**
	 * 丸括弧内の文字列（角括弧・波括弧は対象外、ネスト不可）を 1 件ずつ取り出す検索パターン。
	 * {@code group(1)} には括弧を含まない内側の文字列のみが入る。
	 */
	private static final Pattern PAREN_GROUP = Pattern.compile("\\(([^()]*)\\)");

	/**
	 * 一致の種別。
	 */
	public enum MatchType {
		/** 完全一致（文字列が同一） */
		EXACT,
		/** 正規化一致（空白・波ダッシュ・ハイフン・中黒・大文字小文字の差を吸収して一致） */
		NORMALIZED,
		/** 括弧内別名一致（{@code Tシャツ(半袖)} の括弧内 {@code 半袖} 等が指定値と一致） */
		PAREN_ALIAS,
		/** 前方一致（指定ラベルが候補の前方にある） */
		PREFIX,
		/** 部分一致（指定ラベルが候補に含まれる） */
		CONTAINS,
		/** 採用できる候補なし */
		NONE
	}

	/**
	 * マッチ結果。
	 * 一致確定時だけ {@link #index} と {@link #type} が有効になり、
	 * 不一致・曖昧時はインデックス -1 と曖昧候補の表示ラベルリストだけが意味を持つ。
	 */
	public static final class MatchResult {
		/** 一致した要素のインデックス（不一致・曖昧時は -1） */
		public final int index;
		/** 一致の内訳（不一致時は {@link MatchType#NONE}） */
		public final MatchType type;
		/** 複数候補が同じ優先度で一致したときの候補たちの表示ラベル（曖昧でなければ空） */
		public final List<String> ambiguous;

		/**
		 * The ambiguous list is wrapped read-only, so callers cannot alter it through the result;
		 * every call site passes a freshly built list.
		 */
		private MatchResult(int index, MatchType type, List<String> ambiguous) {
			this.index = index;
			this.type = type;
			this.ambiguous = Collections.unmodifiableList(ambiguous);
		}

		/**
		 * @return 一致を確定できたなら true。確定できなかったなら false
		 */
		public boolean isMatched() {
			return this.index >= 0;
		}
	}

	private DropDownLabelMatcher() {
	}

	/**
	 * ラベルを NFKC 正規化・波ダッシュ/ハイフン/中黒の文字差吸収・空白除去・小文字化して比較用キーへ変換する。
	 *
	 * @param label 表示ラベル（null 可）
	 * @return 比較用正規化キー（null の場合は空文字）
	 */
	public static String normalize(String label) {
		if (label == null) {
			return "";
		}
		// NFKC runs first, so full-width letters, digits, parentheses and the full-width tilde
		// fold to ASCII; the explicit replacements below then cover look-alikes NFKC leaves
		// distinct, such as the wave dash U+301C.
		String s = Normalizer.normalize(label, Normalizer.Form.NFKC);
		// 波ダッシュ類を ASCII チルダへ寄せる。
		s = replaceAllChars(s, WAVE_DASHES, '~');
		// ハイフン類を ASCII ハイフンへ寄せる（カタカナ長音 ー は対象外）。
		s = replaceAllChars(s, DASHES, '-');
		// 中黒・ドット記号の差を吸収する。
		s = replaceAllChars(s, MIDDLE_DOTS, '\u30fb');
		// 空白・不可視ゼロ幅文字を除去する。
		s = s.replaceAll("[" + BLANKS + "]", "");
		// The root locale keeps lowercasing independent of the JVM default, e.g. 'Tシャツ' and 'ｔシャツ'
		// both become 'tシャツ'.
		return s.toLowerCase(Locale.ROOT);
	}

	/**
	 * 指定ラベルに対応する {@code <option>} のインデックスを決める（括弧内別名一致を許可しない版）。
	 *
	 * @param want   指定ラベル（null/空は不一致）
	 * @param labels {@code <option>} の表示ラベル（インデックス順）
	 * @return マッチ結果
	 */
	public static MatchResult match(String want, List<String> labels) {
		return match(want, labels, false);
	}

	/**
	 * 指定ラベルに対応する {@code <option>} のインデックスを決める。
	 * <p>
	 * {@code allowParenAlias} が真のとき、正規化一致で確定しなかった場合に
	 * 前方一致の前に括弧内別名一致を試す。
	 *
	 * @param want            指定ラベル（null/空は不一致）
	 * @param labels          {@code <option>} の表示ラベル（インデックス順）
	 * @param allowParenAlias 括弧内別名一致を試すなら true
	 * @return マッチ結果
	 */
	public static MatchResult match(String want, List<String> labels, boolean allowParenAlias) {
		List<String> none = new ArrayList<String>();
		if (want == null || want.isEmpty() || labels == null || labels.isEmpty()) {
			return new MatchResult(-1, MatchType.NONE, none);
		}
		// Exact equality wins over every other tier and takes the lowest index even when the same
		// label appears several times, so duplicates never count as ambiguous here.
		for (int i = 0; i < labels.size(); i++) {
			if (want.equals(labels.get(i))) {
				return new MatchResult(i, MatchType.EXACT, none);
			}
		}
		String wantKey = normalize(want);
		// A request made only of blanks or zero-width characters normalises to empty and is
		// reported as no match, rather than prefix-matching every label.
		if (wantKey.isEmpty()) {
			return new MatchResult(-1, MatchType.NONE, none);
		}
		// Keys are computed once and shared by every tier; keys.get(i) always corresponds to
		// labels.get(i).
		List<String> keys = new ArrayList<String>();
		for (String label : labels) {
			keys.add(normalize(label));
		}
		MatchResult result;
		// pickUnique returns null only when a tier has no hits. An ambiguous result is non-null,
		// so several normalised matches end the search here instead of falling through to looser
		// tiers.
		result = pickUnique(labels, keys, MatchType.NORMALIZED, wantKey);
		if (result != null) {
			return result;
		}
		if (allowParenAlias) {
			// 正規化一致が無いときだけ、前方・部分一致より先に括弧内別名一致を試す。
			result = pickParenAlias(labels, wantKey);
			if (result != null) {
				return result;
			}
		}
		// Example: want 'ワンピ' gives a 3-character key, long enough for prefix but not for
		// contains; if both 'ワンピース' and 'ワンピース・オールインワン' start with it, the result is NONE listing
		// both.
		if (wantKey.length() >= MIN_PREFIX_LENGTH) {
			result = pickUnique(labels, keys, MatchType.PREFIX, wantKey);
			if (result != null) {
				return result;
			}
		}
		if (wantKey.length() >= MIN_CONTAINS_LENGTH) {
			result = pickUnique(labels, keys, MatchType.CONTAINS, wantKey);
			if (result != null) {
				return result;
			}
		}
		return new MatchResult(-1, MatchType.NONE, none);
	}

	/**
	 * 候補ラベルの括弧内別名のいずれかを正規化した結果が指定値と一致する候補を選ぶ。
	 * <p>
	 * 一致が 1 件ならその候補、複数でも表示ラベルがすべて同一なら最先頭の候補を採用する。
	 * 表示ラベルの異なる候補が複数一致した場合は曖昧扱いにする。
	 *
	 * @param labels  {@code <option>} の表示ラベル（インデックス順）
	 * @param wantKey {@link #normalize(String)} 済みの指定値
	 * @return マッチ結果。該当なしは {@code null}
	 */
	private static MatchResult pickParenAlias(List<String> labels, String wantKey) {
		List<Integer> hits = new ArrayList<Integer>();
		for (int i = 0; i < labels.size(); i++) {
			// The break records each label at most once, even if several of its aliases match.
			for (String alias : parenAliases(labels.get(i))) {
				// Aliases get the same normalisation as wantKey, so '半袖' inside 'Tシャツ（半袖）' matches
				// a request of '半袖'.
				if (normalize(alias).equals(wantKey)) {
					hits.add(Integer.valueOf(i));
					break;
				}
			}
		}
		if (hits.size() == 1) {
			return new MatchResult(hits.get(0).intValue(), MatchType.PAREN_ALIAS, new ArrayList<String>());
		}
		if (hits.size() > 1) {
			// 同一表示ラベルの重複なら先頭を採用し、異なるラベルが並ぶ場合は曖昧とする。
			if (allSameLabel(labels, hits)) {
				return new MatchResult(hits.get(0).intValue(), MatchType.PAREN_ALIAS, new ArrayList<String>());
			}
			List<String> ambiguous = new ArrayList<String>();
			for (Integer h : hits) {
				ambiguous.add(labels.get(h.intValue()));
			}
			return new MatchResult(-1, MatchType.NONE, ambiguous);
		}
		return null;
	}

	/**
	 * 候補indexの表示ラベルがすべて同じかを判定する。
	 */
	private static boolean allSameLabel(List<String> labels, List<Integer> hits) {
		String first = labels.get(hits.get(0).intValue());
		for (Integer h : hits) {
			String label = labels.get(h.intValue());
			// Null-aware comparison: a null first label equals only another null.
			if (first == null ? label != null : !first.equals(label)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * ラベルから丸括弧内の別名（ネスト不可）を登場順に取り出す。
	 * <p>
	 * 最初の括弧より前に本体表記がある場合は、それも別名として先頭に含める。
	 * 括弧を含まないラベルは空リストを返す。
	 *
	 * @param label 表示ラベル（null は空リスト）
	 * @return 別名のリスト
	 */
	static List<String> parenAliases(String label) {
		List<String> aliases = new ArrayList<String>();
		if (label == null) {
			return aliases;
		}
		// NFKC turns full-width parentheses into ASCII ones, so PAREN_GROUP also finds '（…）'
		// groups; e.g. 'Tシャツ（半袖）' yields ['Tシャツ', '半袖'].
		String s = Normalizer.normalize(label, Normalizer.Form.NFKC);
		Matcher m = PAREN_GROUP.matcher(s);
		List<String> insides = new ArrayList<String>();
		int firstOpen = -1;
		// Only the body before the first group and each group's inside are collected; text between
		// groups or after the last one is not.
		while (m.find()) {
			if (firstOpen < 0) {
				firstOpen = m.start();
			}
			addIfNotBlank(insides, m.group(1));
		}
		if (firstOpen < 0) {
			// 括弧なし
			return aliases;
		}
		// Example: '(A)(B)' returns ['A', 'B'] with no body entry.
		if (firstOpen == 0) {
			// 括弧が先頭で本体表記がないときは括弧内別名だけを返す
			return insides;
		}
		String outside = s.substring(0, firstOpen);
		addIfNotBlank(aliases, outside);
		aliases.addAll(insides);
		return aliases;
	}

	/** 別名が空（null/空白/不可視ゼロ幅のみ）でなければリストへ trim して追加する */
	private static void addIfNotBlank(List<String> aliases, String alias) {
		// Blankness is judged on the normalised form, but the stored alias is only trimmed, so
		// pickParenAlias normalises it again before comparing.
		if (alias != null && !normalize(alias).isEmpty()) {
			aliases.add(alias.trim());
		}
	}

	/**
	 * 指定の種別に一致する候補を集める。
	 * 一意なら一致結果、複数なら曖昧結果、一致なしなら null を返す。
	 */
	private static MatchResult pickUnique(List<String> labels, List<String> keys, MatchType type, String wantKey) {
		List<Integer> hits = new ArrayList<Integer>();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			// Empty keys are skipped, so a blank option never matches, not even through a prefix
			// or containment check.
			if (key.isEmpty()) {
				continue;
			}
			boolean hit;
			switch (type) {
				case NORMALIZED:
					hit = key.equals(wantKey);
					break;
				case PREFIX:
					hit = key.startsWith(wantKey);
					break;
				case CONTAINS:
					hit = key.contains(wantKey);
					break;
				// Only the three tiers listed above are routed here; any other type never hits.
				default:
					hit = false;
			}
			if (hit) {
				hits.add(Integer.valueOf(i));
			}
		}
		if (hits.size() == 1) {
			return new MatchResult(hits.get(0).intValue(), type, new ArrayList<String>());
		}
		if (hits.size() > 1) {
			List<String> ambiguous = new ArrayList<String>();
			for (Integer h : hits) {
				ambiguous.add(labels.get(h.intValue()));
			}
			return new MatchResult(-1, MatchType.NONE, ambiguous);
		}
		return null;
	}

	/**
	 * 指定ラベルに近い候補ラベルをスコアの高い順で最大 max 件返す。
	 * <p>
	 * 同点の候補は元のインデックス順に並べる。null・空の候補ラベルは含めない。
	 *
	 * @param want   指定ラベル（null 可）
	 * @param labels 候補の表示ラベル
	 * @param max    最大件数
	 * @return 候補ラベルのリスト（候補なし・max が 0 以下なら空リスト）
	 */
	public static List<String> suggest(String want, List<String> labels, int max) {
		List<String> out = new ArrayList<String>();
		if (labels == null || labels.isEmpty() || max <= 0) {
			return out;
		}
		// A null want normalises to empty, so every score is zero and the labels come back in
		// their original order.
		final String wantKey = normalize(want);
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < labels.size(); i++) {
			order.add(Integer.valueOf(i));
		}
		final List<Integer> scores = new ArrayList<Integer>();
		for (String label : labels) {
			scores.add(Integer.valueOf(score(wantKey, normalize(label))));
		}
		// Descending score, then ascending index; scores are small non-negative integers, so the
		// subtraction cannot overflow.
		Collections.sort(order, (a, b) -> {
			int diff = scores.get(b.intValue()).intValue() - scores.get(a.intValue()).intValue();
			if (diff != 0) {
				return diff;
			}
			return a.intValue() - b.intValue();
		});
		// Null or empty labels are skipped without using a slot, and zero-score labels are still
		// included, so max non-empty labels are returned whenever that many exist.
		for (Integer i : order) {
			if (out.size() >= max) {
				break;
			}
			String label = labels.get(i.intValue());
			if (label != null && !label.isEmpty()) {
				out.add(label);
			}
		}
		return out;
	}

	/** 簡易一致スコア（包含関係で 10 点、共通前方文字 1 文字につき 2 点） */
	private static int score(String wantKey, String candidateKey) {
		if (wantKey.isEmpty() || candidateKey.isEmpty()) {
			return 0;
		}
		int score = 0;
		// Containment in either direction earns the bonus. Example: want 'トップス' against
		// 'トップス・カットソー' scores 10 for containment plus 4 common leading characters × 2, for 18.
		if (candidateKey.contains(wantKey) || wantKey.contains(candidateKey)) {
			score += 10;
		}
		int common = 0;
		int limit = Math.min(wantKey.length(), candidateKey.length());
		while (common < limit && wantKey.charAt(common) == candidateKey.charAt(common)) {
			common++;
		}
		return score + (common * 2);
	}

	/**
	 * 表示ラベルを {@code 教(U+6559)} のような形でログ用に可読化する。
	 * {@value #DESCRIBE_MAX_CHARS} 文字を超える分は省略記号に置き換える。
	 *
	 * @param label 対象（null/空は空文字）
	 * @return 各文字とそのコードポイント表記を空白区切りで並べたもの
	 */
	public static String describe(String label) {
		if (label == null || label.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int count = 0;
		int i = 0;
		// count tracks code points, not chars, so a surrogate pair counts as one character while i
		// advances by two.
		for (; i < label.length() && count < DESCRIBE_MAX_CHARS; count++) {
			int cp = label.codePointAt(i);
			if (count > 0) {
				sb.append(' ');
			}
			sb.append(new String(Character.toChars(cp)));
			// %04X pads to at least four hex digits; supplementary code points print five or six.
			sb.append(String.format("(U+%04X)", Integer.valueOf(cp)));
			i += Character.charCount(cp);
		}
		// The ellipsis is added only when characters remain beyond the first 40 code points.
		if (i < label.length()) {
			sb.append(" \u2026");
		}
		return sb.toString();
	}

	/** 複数の文字（波ダッシュ・ハイフン等）を同じ置換後の文字へ正規化する小さなヘルパー */
	private static String replaceAllChars(String s, String targets, char replacement) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			// Works per char, so only BMP targets can be replaced; every target set here consists
			// of single BMP characters.
			char c = s.charAt(i);
			sb.append(targets.indexOf(c) >= 0 ? replacement : c);
		}
		return sb.toString();
	}
}
