/*
 * Builds a product comment from three template files in Config.TEMPLATE_FOLDER: CommentHeader.txt,
 * a per-brand <brand>.txt and CommentFooter.txt. They are read as SJIS on Windows and UTF8
 * elsewhere. makeComment reads all three afresh on every call and stores the joined result in
 * text.
 */
package com.almevan;

import ListGetter.ListGetter.Config;

import java.io.File;
import java.util.ArrayList;

import net.monokoko.MonoFile;
import net.monokoko.Utility;

public class Comment {
    String text = null;
    String encoding = null;
    String header = "";
    String brandText = "";
    String footer = "";
    ArrayList<String> removeList = new ArrayList<String>();
    ArrayList<String> commentList = new ArrayList<String>();

    public Comment() {
        // The encoding chosen here is used by every setter that reads a template.
        if (Utility.platformUtils.isWindows()) {
            encoding = "SJIS";
        } else {
            encoding = "UTF8";
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * A missing brand file is passed to Option.createFile with 「商品コメント」 before being read. The
     * parts are joined with newlines and all tabs are removed, so header "A", brand "B\tC" and
     * footer "D" give "A\nBC\nD".
     */
    public void makeComment(String brand) {
        text = "";
        String base = Config.TEMPLATE_FOLDER + File.separator;
        /* comment header */
        setHeader(base + "CommentHeader.txt");

        File file = new File(base + brand + ".txt");
        System.out.println("header : " + header);
        if (file.exists() == false) {
            Option.createFile(file, "「商品コメント」");
            System.out.println("Made brand template : " + brand);
        }
        /* comment brand */
        setBrandText(file.getPath());
        System.out.println("brand : " + brandText);

        /* comment footer */
        setFooter(base + "CommentFooter.txt");

        /* commetn Merge */
        text = getHeader() + "\n" + getBrandText() + "\n" + getFooter();
        text = text.replace("\t", "");
        System.out.println("text : " + text);
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String path) {

        header = MonoFile.readFile(path, encoding);
    }

    public String getBrandText() {
        return brandText;
    }

    public void setBrandText(String path) {
        this.brandText = MonoFile.readFile(path, encoding);
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String path) {
        this.footer = MonoFile.readFile(path, encoding);
    }

    public ArrayList<String> getRemoveList() {
        return removeList;
    }

    public ArrayList<String> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<String> commentList) {
        this.commentList = commentList;
    }

}
