/*
 * Checks one listing row held in a CsvItem before it is listed. apply sets the item to waiting,
 * then runs a fixed chain of field checks. Each check records errors or warnings on the item under
 * a column number, and finally a template is built from the brand and the category. The image
 * check works on a per-item folder under the display folder: it creates the folder when it is
 * missing, and it converts webp and avif files on disk into accepted formats. The avif conversions
 * run on a static daemon thread pool shared by every instance. Many length limits are counted in
 * Shift-JIS bytes.
 */
package com.almevan.newDisplayTool;

import com.almevan.item.CountryNames;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.monokoko.img.ImageConverter;

import net.monokoko.Utility;

public class CsvItemValidation {
    /**
     * Used only as a set of accepted extensions: the static block maps each entry of
     * IMAGE_KIND_LIST to itself, and getImageFile checks membership with lower-cased extensions.
     */
    private static Map<String, String> imageMap = new HashMap<>();
    protected static final String[] IMAGE_KIND_LIST = { "png", "jpg", "jpeg", "avif" };
    /**
     * Per-instance flag so the display folder is opened in the desktop file browser at most once,
     * however many items this instance checks.
     */
    private boolean isOpenAlmevanFolder = false;
    /**
     * The processor count clamped to the range 2 to 16; for example 1 processor gives 2 threads
     * and 32 processors give 16.
     */
    private static final int AVIF_PARALLELISM = Math.min(Math.max(2, Runtime.getRuntime().availableProcessors()), 16);
    /**
     * Static and shared by every instance. Threads are daemons so queued conversions do not keep
     * the JVM alive, and their names are numbered from 1.
     */
    private static volatile ExecutorService AVIF_EXECUTOR = Executors.newFixedThreadPool(AVIF_PARALLELISM,
                    new ThreadFactory() {
                        private final AtomicInteger seq = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "avif-convert-" + seq.getAndIncrement());
                            t.setDaemon(true);
                            return t;
                        }
                    });
    static {
        for (String ext : IMAGE_KIND_LIST) {
            imageMap.put(ext, ext);
        }
    }

    public CsvItemValidation() {
    }

    /**
     * Every check mutates the same item and returns it, so order matters. The brand is trimmed
     * before styleNoValidation compares it, and imageValidation may reset the status to 0 after it
     * is set to WAIT here. The template is still created when errors were recorded.
     */
    public CsvItem apply(CsvItem csvItem) {
        csvItem.status = SalePage.WAIT; // 出品待ち
        csvItem.lavel = "出品待ち";
        csvItem = imageValidation(csvItem);
        csvItem = brandValidation(csvItem);
        csvItem = titleValidation(csvItem);
        csvItem = categoryValidation(csvItem);
        csvItem = publishDateValidation(csvItem);
        csvItem = shippingValidation(csvItem);
        csvItem = buyFromValidation(csvItem);
        csvItem = sendFromValidation(csvItem);
        csvItem = referenceValidation(csvItem);
        csvItem = areaValidation(csvItem);
        csvItem = colorValidation(csvItem);
        csvItem = sizeValidation(csvItem);
        csvItem = styleNoValidation(csvItem);
        csvItem = memoLengthValidation(csvItem);
        csvItem = buyingURLValidation(csvItem);

        // validation終了後csvテンプレート作成
        createTemplate(csvItem);

        return csvItem;
    }

    private void createTemplate(CsvItem csvItem) {
        // Split on single spaces. "A B" gives a big and a middle category with an empty small one,
        // and "A B C" also fills the small one. A fourth or later part is ignored, and a category
        // without a space builds no template.
        String[] categorys = csvItem.category.split(" ");

        if (categorys.length <= 1)
            return;

        String smallCategory = "";
        if (categorys.length > 2) {
            smallCategory = categorys[2];
        }
        TemplateHandler templateHandler = new TemplateHandler(csvItem.brand, categorys[0], categorys[1], smallCategory);
        templateHandler.createTemplate();
    }

    private void openFinder(File file) {
        // Does nothing when the desktop API is unsupported or the file is missing, and a failure
        // to open is only printed.
        if (Desktop.isDesktopSupported()) {
            if (file == null || !file.exists()) {

                return;
            }

            try {
                Desktop.getDesktop().open(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void openDisplayFoloder() {
        if (!isOpenAlmevanFolder) {
            openFinder(Config.DISPLAY_FOLDER);
            isOpenAlmevanFolder = true;
        }
    }

    private CsvItem imageValidation(CsvItem csvItem) {
        // Trimmed before the blank check, so a name made only of spaces becomes empty and is
        // reported as missing.
        csvItem.folder = csvItem.folder.trim();

        if (isNotBlank(csvItem.folder) == false) {
            csvItem.addError(0, "A列（フォルダ名)が指定されていません");
        } else {
            File itemFolder = new File(Config.DISPLAY_FOLDER + File.separator + csvItem.folder);

            if (itemFolder.exists() == false) {
                // mkdir creates only the last level, so it needs the display folder to exist
                // already. The status 0 set below overrides the WAIT set in apply.
                itemFolder.mkdir();
                // folder 新規作成系エラー
                csvItem.status = 0;
                csvItem.addWarm(0, "商品フォルダが見つかりませんでした。\n" + "BUYMAフォルダ（" + Config.ALMEVAN_FOLDER + "）の「出品」に「"
                        + csvItem.folder + "」を作成しました。" + "その中に商品画像を保存してください。\n" + "商品画像の配置方法について詳しい説明はこちらをご覧ください。https://goo.gl/mpTQmo\n" + "商品画像の表示される順番についてはこちらをご確認ください。https://goo.gl/i8AFYW");
                openDisplayFoloder();
            } else {
                // Side effect: getImageFile converts webp and avif files in this folder on disk
                // before anything is counted.
                List<File> imageList = getImageFile(itemFolder);
                if (imageList.size() == 0) {
                    // folder 新規作成系エラー
                    csvItem.status = 0;
                    csvItem.addWarm(0, "商品画像が見つかりませんでした。\n" + "BUYMAフォルダ（" + Config.ALMEVAN_FOLDER + "）の「出品」の「"
                            + csvItem.folder + "」に商品画像をセットしてください。");
                    openDisplayFoloder();
                }
            }
        }
        return csvItem;
    }

    private CsvItem brandValidation(CsvItem csvItem) {
        if (isNotBlank(csvItem.brand) == false) {
            csvItem.addError(2, "ブランド名が指定されていません。");
            return csvItem;
        } else {
            csvItem.brand = csvItem.brand.trim();
            // The whole string must match: the first character is an ASCII letter, a digit, 指 or
            // !, followed by at least one more character. So "A" alone fails and "指定なし" passes.
            if (csvItem.brand.matches("^[0-9a-zA-Z指!].+")) {
                // do nothing
            } else {
                csvItem.addError(2, "ブランド名は、英数字で始まる名前を入力してください。\n" + "例： ASOS(エイソス)");
            }
        }
        return csvItem;
    }

    private CsvItem titleValidation(CsvItem csvItem) {
        if (isNotBlank(csvItem.itemName) == false) {
            csvItem.addError(1, "商品名が指定されていません。");
        } else {
            int itemNameSizeMax = 60;
            // Shift-JIS bytes, where a full-width character takes two, so 60 allows 30 full-width
            // characters; 31 full-width characters give 62 and fail.
            int itemNameSize = getShiftJsLength(csvItem.itemName);
            if (itemNameSize > itemNameSizeMax) {
                csvItem.addError(1,
                            String.format("商品名は、全角30文字、半角%d文字以内で入力してください。\n" + "[現在の文字数(半角)] %d文字\n" + "[商品名] %s", itemNameSizeMax,
                                        itemNameSize, csvItem.itemName));
            }
        }
        return csvItem;
    }

    private CsvItem shippingValidation(CsvItem csvItem) {
        csvItem.shippingMethod = csvItem.shippingMethod.trim();
        // A blank value only warns. A value made only of digits is taken as an ID and is an error:
        // "123" fails, "EMS 1" passes.
        if (isNotBlank(csvItem.shippingMethod) == false) {
            csvItem.addWarm(20, "配送方法名が未入力です。配送方法名の入力方法は「使い方」シートをご確認ください。");
        } else if (csvItem.shippingMethod.matches("^\\d+$")) {
            csvItem.addError(20, "配送方法の入力に誤りがあります。\n" + "配送方法IDではなく、配送方法名を入力してください。入力方法はこちらをご確認ください。\n" + "→ https://goo.gl/WwnkMj");
        }
        return csvItem;
    }

    private CsvItem categoryValidation(CsvItem csvItem) {
        if (isNotBlank(csvItem.category) == false) {
            csvItem.addError(4,
                        String.format("カテゴリが未入力です。カテゴリを入力してください。",
                        csvItem.category));
        }
        // These checks run even after the blank error, so an empty category collects the blank,
        // no-space and space-count errors together.
        if (csvItem.category.indexOf(" ") == -1) {
            csvItem.addError(4,
                        String.format("カテゴリの入力に問題があります。出品シートのカテゴリから選択してください。\n" + "「%s」",
                        csvItem.category));
        }

        if (csvItem.category.indexOf(">") > -1) {
            csvItem.addError(4,
                        String.format("カテゴリの入力に問題があります。\n" + "「>」は利用できません。\n" + "出品シートのカテゴリから選択してください。\n" + "「%s」",
                        csvItem.category));
        }

        // Counts spaces after trimming, unlike the indexOf check above. "Bags " passes that check
        // but counts 0 here and errors, and "A B C D" counts 3 and errors.
        int hit = 0;
        Pattern pattern = Pattern.compile("[ ]");
        Matcher matcher = pattern.matcher(csvItem.category.trim());
        while (matcher.find()) {
            hit++;
        }

        if (hit < 1 || 2 < hit) {
            csvItem.addError(4,
                        String.format("カテゴリを区切るスペースの数に誤りがあります。\n" + "出品シートのカテゴリから選択してください。\n" + "「%s」",
                        csvItem.category));
        }

        return csvItem;
    }

    private CsvItem areaValidation(CsvItem csvItem) {
        if (isNotBlank(csvItem.area) == false) {
            csvItem.addError(9, "買付け地が指定されていません。");
        } else {
            // getItemCount starts searching at index 1, so "a:b:c:d" counts 3 and passes. buyFrom
            // and sendFrom check the same fields again, so one bad value can add several errors on
            // the same column.
            if (getItemCount(csvItem.area, ":") != 3) {
                csvItem.addError(9, "買付け地の指定が正しくありません。");
            }
        }

        if (isNotBlank(csvItem.dispatchArea) == false) {
            csvItem.addError(11, "発送地が指定されていません。");
        } else {
            if (getItemCount(csvItem.dispatchArea, ":") != 3) {
                csvItem.addError(11, "発送地の指定が正しくありません。");
            }
        }

        return csvItem;
    }

    private CsvItem colorValidation(CsvItem csvItem) {
        csvItem = colorLengthValidation(csvItem);
        csvItem = colorNameValidation(csvItem);
        // 表示色名の重複チェック
        csvItem = colorDisplayNameDuplicationValidation(csvItem);
        return csvItem;
    }

    private CsvItem colorLengthValidation(CsvItem csvItem) {
        String colorErrorMessage =
                    "カラー名は全角13文字、半角26文字以内で入力してください。" + "\n「%s」 " + "半角%s文字";
        // Lines without any comma are skipped entirely.
        if (isNotBlank(csvItem.colorLine)) {

            for (String colorSet : csvItem.colorLine.split("\n")) {
                if (colorSet.matches(".*[,、].*")) {
                    // split drops trailing empty strings, so a line ending in a comma gets this
                    // message and then yields a single part, which skips the length check below.
                    if (colorSet.matches(".*[,、]$")) {
                        String missingNameMessage = "カラー名は全角13文字、半角26文字以内で入力してください。\n"
                                + "「%s？？？」 \n%s";
                        csvItem.addError(13,
                                    String.format(missingNameMessage, colorSet,
                                                "カンマのあとにカラーの表示名が見つかりませんでした。カンマを消すか、余計な改行が入っている場合は改行を消してください。"));
                    }
                    String[] colorNames = colorSet.split("[,、]");
                    if (colorNames.length > 1) {
                        // Only the second part, the display name, is limited, to 26 Shift-JIS
                        // bytes; any third part is ignored.
                        String colorName = colorNames[1];

                        int colorNameMaxLen = 26;
                        int colorNameLen = getShiftJsLength(colorName);
                        if (colorNameMaxLen < colorNameLen) {
                            csvItem.addError(13,
                                        String.format(colorErrorMessage, colorName, colorNameLen));
                        }
                    }
                }
            }
        }
        return csvItem;
    }

    private CsvItem colorNameValidation(CsvItem csvItem) {
        if (isNotBlank(csvItem.colorLine)) {
            // The empty entry means a line starting with a comma, such as ",Blue", counts as a
            // known colour family.
            String[] almevanColors = {"色指定なし", "", "レッド系", "イエロー系", "オレンジ系", "クリア系", "グリーン系", "グレー系",
                    "ゴールド系", "シルバー系", "ネイビー系", "パープル系", "ピンク系", "ブラウン系", "ブラック系", "ブルー系", "ベージュ系",
                    "ホワイト系", "レッド（赤）系", "イエロー（黄色）系", "オレンジ系", "クリア（透明）系", "グリーン（緑）系", "グレー（灰色）系",
                    "ゴールド（金色）系", "シルバー（銀色）系", "ネイビー（紺）系", "パープル（紫）系", "ピンク系", "ブラウン（茶色）系", "ブラック（黒）系", "ブルー（青）系",
                    "ベージュ系", "ホワイト（白）系", "マルチカラー"};

            String[] colors = csvItem.colorLine.split("\n");

            for (String colorLine : colors) {
                String[] color = colorLine.split("[,、]");

                boolean hasAlmevanColor = false;
                // Returns instead of skipping: the first line without a comma ends the check for
                // all lines after it.
                if (color.length < 2) {
                    return csvItem;
                }

                for (String almevanColor : almevanColors) {
                    // ASCII parentheses are turned full-width before comparing, so "レッド(赤)系"
                    // matches "レッド（赤）系". A mismatch only warns.
                    if (color[0].replace("(", "（").replace(")", "）").equals(almevanColor)) {
                        hasAlmevanColor = true;
                    }
                }

                if (hasAlmevanColor == false) {
                    String message =
                                "「%s」はBUYMAに無い色の系統です。\n" + "色の入力方法をご確認ください。" + "https://wp.me/p6OVQl-N0";

                    csvItem.addWarm(13, String.format(message, color[0]));
                }
            }
        }
        return csvItem;
    }

    private CsvItem colorDisplayNameDuplicationValidation(CsvItem csvItem) {
        if (isNotBlank(csvItem.colorLine)) {
            List<String> displayNames = new ArrayList<>();

            for (String colorSet : csvItem.colorLine.split("\n")) {
                if (colorSet.matches(".*[,、].*")) {
                    String[] colorParts = colorSet.split("[,、]");
                    if (colorParts.length > 1) {
                        // Trimmed and compared case-sensitively. The first occurrence is kept, and
                        // each later repeat adds its own error.
                        String displayName = colorParts[1].trim();
                        if (displayNames.contains(displayName)) {
                            csvItem.addError(13, String
                                        .format("色の表示名「%s」が重複しています。表示名は一意にしてください。",
                                                    displayName));
                        } else {
                            displayNames.add(displayName);
                        }
                    }
                }
            }
        }
        return csvItem;
    }

    private CsvItem publishDateValidation(CsvItem csvItem) {
        if (isNotBlank(csvItem.dedline)) {
            String dateMessage = "購入期限の入力方法に誤りがあります。" + "「" + csvItem.dedline + "」" + "例「2019/01/01」\n"
                        + "フォーマットが変わっている場合はこちらのページで入力方法をご確認ください。" + "https://wp.me/p6OVQl-15Y";
            try {
                String[] date = csvItem.dedline.split("/");
                // Only counts characters per part, and parsing continues after a failure. So
                // "2019/1/01" gets the format error, yet it still parses and can collect date
                // errors too.
                if (date.length != 3 || date[0].length() != 4 || date[1].length() != 2
                            || date[2].length() != 2) {
                    csvItem.addError(7, dateMessage);
                }
                java.util.Date now = new java.util.Date();
                // SimpleDateFormat is lenient by default, so "2019/13/01" passes the shape check
                // and rolls over into January of the next year instead of failing.
                java.util.Date dedline =
                            new SimpleDateFormat("yyyy/MM/dd").parse(csvItem.dedline);
                System.out.println("deadline string: " + csvItem.dedline);
                System.out.println("deadline: " + dedline.toLocaleString());
                // The parsed date is local midnight, while now includes the time of day, so
                // today's date is already before now; only tomorrow or later passes.
                if (dedline.before(now)) {
                    csvItem.addError(7, "購入期限が過去の日付になっています。" + "【"
                                + (dedline.getMonth() + 1) + "/" + dedline.getDate()
                                + "】 明日以降の日付にしてください。");
                }
                long diff = dedline.getTime() - now.getTime();
                // Example: at noon, a date 90 days ahead is 89.5 days away and fails, while one 89
                // days ahead is 88.5 days away and passes.
                long ninetyDaysInMillis = (long) 89 * 24 * 60 * 60 * 1000;
                if (diff > ninetyDaysInMillis) {
                    csvItem.addError(7, "購入期限は89日以内にする必要があります。");
                }
            } catch (Exception e) {
                // A text the shape check refused has its message already.
                if (!csvItem.getErrorMessage().contains(dateMessage)) {
                    csvItem.addError(7, dateMessage);
                }
            }
        }
        return csvItem;
    }

    private CsvItem referenceValidation(CsvItem csvItem) {
        if (isNotBlank(csvItem.priceA) == false) {
            csvItem.addError(18, "価格を入力してください。");
        } else {
            // Only one digit anywhere is required, so a value such as "¥5,000" passes this check.
            if (csvItem.priceA.matches(".*\\d.*") == false) {
                csvItem.addError(18, "価格には半角数字を入力してください。");
            }
            if (isNotBlank(csvItem.referencePrice)) {
                int priceA = 0;
                int referencePrice = 0;
                try {
                    // If the first conversion throws, both stay 0. If only the second throws,
                    // priceA keeps its converted value.
                    priceA = Item.toIntPric(csvItem.priceA);
                    referencePrice = Item.toIntPric(csvItem.referencePrice);
                } catch (Exception e) {
                    csvItem.addWarm(19, String.format(
                                "参考価格に余分な文字が含まれています。" + "「" + csvItem.referencePrice + "」",
                                referencePrice, priceA));
                }

                // Example: if priceA converts to 5000 and the reference price fails, the reference
                // stays 0, and 0 < 5000 also adds the cheaper warning. If both fail, 0 < 0 adds
                // nothing.
                if (referencePrice < priceA) {
                    csvItem.addWarm(18,
                                String.format("参考価格が商品価格より安くなっています。" + "[参考価格] %d 円\n" + "[商品価格] %d 円",
                                referencePrice, priceA));
                }
            }
        }
        return csvItem;
    }

    private CsvItem sizeValidation(CsvItem csvItem) {
        // CRLF is normalised first so the pattern below sees LF. ^ anchors to the start of the
        // whole text, so only a leading "なし" followed by another line becomes "指定なし"; a
        // single-line "なし" stays and fails the first-line check.
        String sizeLine = csvItem.sizeLine.replace("\r\n", "\n");
        csvItem.sizeLine = sizeLine.replaceAll("^なし\n", "指定なし\n").trim();

        if (isNotBlank(csvItem.sizeLine) == false) {
            csvItem.addWarm(14,
                        "サイズが未入力です。サイズを入力してください。\n" + "入力方法はこちらをご確認ください。https://wp.me/p6OVQl-uX");
        } else {
            String[] lines = csvItem.sizeLine.split("\\n");
            // A single line whose first space is beyond index 4 is treated as the space-separated
            // format. "ヨーロッパ 38 40" has its first space at 5 and errors, while "FREE SIZE" has it
            // at 4 and passes.
            if (lines.length == 1 && lines[0].indexOf(" ") > 4) {
                csvItem.addError(14,
                            String.format("この出品シートの入力形式は新しいBUYMAの出品ページに対応していません。\n"
                                    + "新しいサイズ展開ではスペース区切りをご利用いただけません。\n" + "詳細はこちらをご確認ください。https://wp.me/p6OVQl-1rk"));
            }
            int con = 0;
            // con makes only the first line checked. Lower-casing lets "ONE SIZE" match "one
            // size", and the whole trimmed line must equal one option.
            for (String line : lines) {
                if (con == 0) {
                    con++;
                    if (!line.toLowerCase().trim().matches("(one size|free size|cm|inch|号|指定なし|日本|アメリカ|イタリア|フランス|イギリス|ヨーロッパ|その他ヨーロッパ)")) {
                        csvItem.addError(14,
                                    String.format("サイズの１行目は「指定なし、ONE SIZE、FREE SIZE、cm、inch、号、日本、アメリカ、イタリア、フランス、イギリス、ヨーロッパ、その他ヨーロッパ」のいずれかを指定してください。「%s」",
                                    line));
                    }
                }
            }
        }
        return csvItem;
    }

    private CsvItem memoLengthValidation(CsvItem csvItem) {
        if (isNotBlank(csvItem.memo)) {
            int memoMaxLength = 1000;
            // Shift-JIS bytes, so the 1000 limit allows 500 full-width characters.
            int memoLength = getShiftJsLength(csvItem.memo);
            if (memoLength > memoMaxLength) {
                csvItem.addError(24,
                            String.format("メモは、全角500文字、半角1000文字以内で入力してください。\n" + "[現在の文字数] %d文字\n" + "[メモ] %s",
                            memoLength, csvItem.memo));
            }
        }
        return csvItem;
    }

    private CsvItem styleNoValidation(CsvItem csvItem) {
        if (isNotBlank(csvItem.stylesNo)) {
            // Japanese and full-width commas are normalised to ASCII so the split below only needs
            // ",". The brand comparison uses the brand already trimmed by brandValidation.
            csvItem.stylesNo = csvItem.stylesNo.replace("、", ",").replace("，", ",").trim();
            if (csvItem.brand.equals("指定なし")) {
                csvItem.addError(22, String.format(
                            "ノーブランド商品は型番の指定ができません。\n" + "ブランドを選択してか" + "ら型番を入力するか、型番を空白にしてください。"));
            }
            String[] styles = csvItem.stylesNo.split("\n");
            System.out.println("stylesNo:" + csvItem.stylesNo);
            System.out.println("styles length:" + styles.length);
            for (String style : styles) {
                // 型番とメモを半角カンマで分割
                String[] noMemo = style.trim().split(",");
                // Happens only for a line made entirely of commas such as ",,", and it returns,
                // skipping later lines. An empty line gives one empty part and fails the length
                // check below.
                if (noMemo.length == 0) {
                    return csvItem;
                }
                // The part before the first comma must be at least 3 characters long.
                if (noMemo[0].length() < 3) {
                    // Counts characters, not bytes, so "AB,note" reports "AB".
                    csvItem.addError(22, String.format(
                                "型番は3文字以上で入力してください。" + "\n[型番] %s" + "\n→ https://wp.me/p6OVQl-1bt",
                                noMemo[0]));
                }
            }
        }
        return csvItem;
    }

    private CsvItem buyingURLValidation(CsvItem csvItem) {
        if (isNotBlank(csvItem.url) == false)
            return csvItem;

        String[] texts = csvItem.url.split(",");
        // Each comma-separated piece is measured separately in characters, so several long pieces
        // add the same error several times.
        for (String text : texts) {
            if (text.length() > 2000) {
                csvItem.addError(8,
                            String.format("仕入先URLは2000文字以内で入力してください。"));
            }
        }
        return csvItem;
    }

    private CsvItem validateArea(CsvItem csvItem, String area, int errorColumn, String message) {
        // Counts every colon, including one at position 0, unlike getItemCount.
        int count = area.length() - area.replace(":", "").length();
        if (count != 3) {
            csvItem.addError(errorColumn, String.format(message));
        }

        // Segment i is checked against the i-th country list, and segments after the fourth are
        // not checked. Each failing segment adds another copy of the same message.
        String[] areas = area.split(":");
        for (int i = 0; i < areas.length; i++) {
            if (i == 0) {
                if (!CountryNames.area_1.contains(areas[i])) {
                    csvItem.addError(errorColumn, String.format(message));
                }
            } else if (i == 1) {
                if (!CountryNames.area_2.contains(areas[i])) {
                    csvItem.addError(errorColumn, String.format(message));
                }
            } else if (i == 2) {
                if (!CountryNames.area_3.contains(areas[i])) {
                    csvItem.addError(errorColumn, String.format(message));
                }
            } else if (i == 3) {
                if (!CountryNames.area_4.contains(areas[i])) {
                    csvItem.addError(errorColumn, String.format(message));
                }
            }
        }
        return csvItem;
    }

    private CsvItem buyFromValidation(CsvItem csvItem) {
        String message =
                    "買付地の入力形式に誤りがあります。出品シートのドロップダウンメニューからもう一度選択してください。";
        // Uses the same column numbers as areaValidation: 9 for the buying area here and 11 for
        // the dispatch area below.
        return validateArea(csvItem, csvItem.area, 9, message);
    }

    private CsvItem sendFromValidation(CsvItem csvItem) {
        String message =
                    "発送地の入力形式に誤りがあります。出品シートのドロップダウンメニューからもう一度選択してください。";
        return validateArea(csvItem, csvItem.dispatchArea, 11, message);
    }

    private static List<File> getImageFile(File directory) {
        List<File> resultFiles = new ArrayList<>();
        // listFiles returns null when the path is not a directory or cannot be read; an empty list
        // is returned then.
        File[] files = directory.listFiles();
        if (files == null) {
            return resultFiles;
        }

        List<File> avifTargets = new ArrayList<>();
        List<File> nonAvifFiles = new ArrayList<>();

        for (File file : files) {
            if (file.getName().toLowerCase().endsWith(".webp")) {
                try {
                    // On success the converted path replaces the file. On failure the .webp name
                    // is kept, and the file is dropped later because webp is not an accepted
                    // extension.
                    file = new File(Utility.webpReplaceWithPng(file.getAbsolutePath()));
                } catch (Exception e) {
                    System.err.println("Failed to convert WebP image: " + file.getAbsolutePath());
                    e.printStackTrace();
                }
            }

            if (file.getName().toLowerCase().endsWith(".avif")) {
                avifTargets.add(file);
            } else {
                nonAvifFiles.add(file);
            }
        }

        // Blocks until every avif conversion has finished or failed.
        List<File> convertedAvifFiles = convertAvifFilesInParallel(avifTargets);

        // Result order is the non-avif files in listing order, then the converted avif files in
        // submission order.
        for (File file : nonAvifFiles) {
            String extension = getNormalizedExtension(file.getName());
            if (imageMap.containsKey(extension)) {
                resultFiles.add(file);
            }
        }

        for (File file : convertedAvifFiles) {
            String extension = getNormalizedExtension(file.getName());
            if (imageMap.containsKey(extension)) {
                resultFiles.add(file);
            }
        }

        return resultFiles;
    }

    private static List<File> convertAvifFilesInParallel(List<File> avifFiles) {
        List<File> converted = new ArrayList<>();
        if (avifFiles.isEmpty()) {
            return converted;
        }

        List<Future<File>> futures = new ArrayList<>();
        for (File avif : avifFiles) {
            // All tasks are submitted before any wait, so the conversions overlap; results are
            // still collected in submission order.
            futures.add(AVIF_EXECUTOR.submit(() -> convertSingleAvif(avif)));
        }

        for (Future<File> future : futures) {
            try {
                File result = future.get();
                // A null result marks a failed conversion and is dropped, so callers see only
                // files that exist as jpg.
                if (result != null) {
                    converted.add(result);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller, then keeps looping over the
                // remaining futures.
                Thread.currentThread().interrupt();
                System.err.println("AVIF conversion interrupted: " + e.getMessage());
            } catch (Exception e) {
                System.err.println("AVIF conversion task failed: " + e.getMessage());
                e.printStackTrace();
            }
        }

        return converted;
    }

    private static File convertSingleAvif(File file) {
        try {
            // Replaces only a trailing extension, case-insensitively: "a.AVIF" becomes "a.jpg".
            String outputPath = file.getAbsolutePath().replaceAll("(?i)\\.avif$", ".jpg");
            if (ImageConverter.convertAvifToJpeg(file.getAbsolutePath(), outputPath)) {
                // The source is deleted only after a successful conversion, and the delete result
                // is not checked.
                file.delete();
                return new File(outputPath);
            }

            System.err.println("Failed to convert AVIF image: " + file.getAbsolutePath());
            return null;
        } catch (Exception e) {
            System.err.println("Error converting AVIF image: " + file.getAbsolutePath());
            e.printStackTrace();
            return null;
        }
    }

    private static String getNormalizedExtension(String fileName) {
        // NFKC folds full-width letters and dots, so "ＩＭＧ．ＪＰＧ" yields "jpg". A name without a dot,
        // or one ending in a dot, yields "".
        String normalized = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        int index = normalized.lastIndexOf('.');
        if (index < 0 || index == normalized.length() - 1) {
            return "";
        }
        return normalized.substring(index + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Only null and the empty string count as blank; whitespace-only text counts as present, which
     * is why several checks trim first.
     */
    private static boolean isNotBlank(String str) {
        if (str == null || str.equals("")) {
            return false;
        }
        return true;
    }

    public static int getShiftJsLength(String s) {
        try {
            // Returns the byte count, which the checks use as a half-width length where a
            // full-width character counts twice.
            int con = s.getBytes("Shift-JIS").length;
            return con;
        } catch (UnsupportedEncodingException e) {
            // Wraps the checked exception, so callers of this public helper need no handler.
            throw new RuntimeException(e);
        }

    }

    public static int getItemCount(String target, String item) {
        int index = 0;
        int cnt = 0;
        // The search begins at index 1, so an occurrence at position 0 is not counted: ":a:b"
        // gives 1. Steps of one also count overlapping matches of longer items.
        while ((index = target.indexOf(item, index + 1)) != -1) {
            cnt++;
        }
        return cnt;
    }

}
