package com.fendalia.quakewatch.guiutil;

import com.fendalia.quakewatch.client.gui.QWClient;
import com.fendalia.quakewatch.client.gui.QWClientMapBean;
import com.fendalia.quakewatch.common.QWConstants;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.quakewatch.util.QWClientLauncher;
import com.fendalia.quakewatch.util.QWUtils;
import com.fendalia.util.FileUtils;
import com.fendalia.util.StringConstants;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.FocusUtils;
import com.fendalia.util.gui.IstiSmallLogo;
import com.fendalia.util.gui.LaunchBrowserButton;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.io.File;
import java.net.URI;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.slf4j.Logger;

/**
 * The HelpAboutPanel class provides a helper for setting up the Help-about panel.
 */
public class HelpAboutPanel implements QWConstants, StringConstants {
  private static final Logger logger = LoggerFactory.getLogger(HelpAboutPanel.class);
  /**
   * Font variable used for creating labels.
   */
  private static final String HELP_FONT_NAME = "Dialog";
  private static final int HELP_FONT_SIZE = 14;
  /**
   * Twice the base size, so 28; the buttons use 26 and 20.
   */
  private static final int HELP_BIG_FONT_SIZE = HELP_FONT_SIZE * 2;
  /**
   * Color variable used for background of help-about panel.
   */
  private static final Color HELP_BACKGROUND = Color.white;
  private static final String LINK_FILE_TEXT = "file://";
  private static final String LINK_HTTP_TEXT = "http://";
  private static final String LINK_HTTPS_TEXT = "https://";
  private static final String[] LINK_TEXT_ARRAY = { LINK_FILE_TEXT, LINK_HTTP_TEXT, LINK_HTTPS_TEXT };

  /**
   * Gets the end index of a link, which is the next space or tag start,
   * or the end of the text.
   */
  private static int endIndex(final StringBuilder sb, final int i) {
    final int idx1 = sb.indexOf(" ", i);
    final int idx2 = sb.indexOf("<", i);
    if (idx1 != -1 && (idx2 == -1 || idx1 < idx2)) {
      return idx1;
    }
    if (idx2 != -1) {
      return idx2;
    }
    return sb.length();
  }  

  /**
   * Get the file URL as well as the file's name wrapped to the width of the
   * display area.
   * 
   * @param file the file with a URL to return.
   * @return the "href" text, never null.
   */
  private static String getHref(final File file) {
    // Get the wrapped text.
    final String wrapText = wordWrap(file.toString());
    return getHref(file, wrapText);
  }

  /**
   * Get the file URL as well as the wrap text.
   * 
   * @param file the file with a URL to return.
   * @param text the text to wrap the file URL.
   * @return the "href" text, never null.
   */
  private static String getHref(final File file, final String text) {
    final StringBuilder sb = new StringBuilder();
    sb.append("<a href='");
    sb.append(file.toURI());
    sb.append("'>");
    sb.append(text);
    sb.append("</a>");

    return sb.toString();
  }

  /**
   * Test only.
   *
   * @param args set args[0] to the path you want pass to an opening browser window.
   */
  public static void main(final String[] args) {
    String path = null;

    try {
      if (args.length > 0) {
        path = args[0];
      }
      else {
        path = System.getProperty("java.home");
      }
      if (path != null && !path.isEmpty()) {
        System.out.printf("java.home=%s\n", path);
        // Desktop.browse needs a URI, so the path is turned into a file URI first.
        path = new File(path).toURI().toString();
        System.out.printf("java.home File=%s\n", path);
        if (Desktop.isDesktopSupported()) {
          final Desktop desktop = Desktop.getDesktop();
          // Browsing is attempted only where the desktop supports it; otherwise nothing is opened.
          if (desktop.isSupported(Desktop.Action.BROWSE)) {
            desktop.browse(new URI(path));
          }
        }
      }
      else {
        System.out.println("java.home is not available");
      }
    }
    catch (final Exception ex) {
      ex.printStackTrace();
    }
  }

  private static boolean matches(final StringBuilder sb, final int i, final CharSequence text) {
    return matches(sb, i, text, text.length());
  }
  /**
   * Only matches when at least one character follows the matched text, so a link prefix sitting at
   * the very end of the buffer is not treated as a link.
   */
  private static boolean matches(final StringBuilder sb, final int i, final CharSequence text, final int length) {
    if (i+length >= sb.length()) {
      return false;
    }

    for (int idx0 = 0, idx1 = i; idx0 < length; ++idx0, ++idx1) {
      if (sb.charAt(idx1) != text.charAt(idx0)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Turns a link found at the given index into an anchor tag.
   *
   * @return the index to continue from, or -1 if there is no link.
   */
  private static int updateLink(final StringBuilder sb, final int i) {
    // Anchors already built by getHref are skipped up to their closing tag so their URLs are not
    // wrapped a second time; 7 is the length of "<a href". If no "</a>" follows, -1 is returned
    // and the caller moves on by one character.
    if (matches(sb, i, "<a href")) {
      final int idx = sb.indexOf("</a>", i+7);
      return idx;
    }
    for (String text : LINK_TEXT_ARRAY) {
      if (matches(sb, i, text)) {
        final int idx = endIndex(sb, i);
        text = sb.substring(i, idx);
        final String after = sb.substring(idx);
        sb.setLength(i);
        sb.append("<a href='");
        sb.append(text);
        sb.append("'>");
        if (text.startsWith(LINK_FILE_TEXT)) {
          text = text.substring(LINK_FILE_TEXT.length());
        }
        text = wordWrap(text);
        sb.append(text);
        sb.append("</a>");
        // Points at the first character after the anchor, which is the space or '<' that ended the
        // link, so the caller's increment steps past it.
        int retIdx = sb.length();
        if (!after.isEmpty()) {
          sb.append(after);
        }
        return retIdx;
      }
    }
    return -1;
  }

  private static String wordWrap(final String text) {
    // Lines wrap at 45 characters, breaking after a space, slash, backslash, dash or comma, with
    // "<br>" as the line break.
    final int maxWidth = 45;
    final String indentStr = null;
    // The '/', '\' characters added for file paths.
    final String wrapStr = "<br>";
    final String delimiterStr = " /\\-,";
    return UtilFns.softWordWrapString(text, maxWidth, indentStr, wrapStr, delimiterStr);
  }

  /**
   * Shared by the constructor and update(); each use clears it before and after so no text carries
   * over.
   */
  private final StringBuilder sb = new StringBuilder();
  private final JTextField memoryText;

  /**
   * Creates the HelpAboutPanel for the given client object.
   *
   * @param clientObj the QWClient object to use.
   * @param qwFullPanel the client root panel to be completed.
   */
  protected HelpAboutPanel(final QWClient clientObj, final JPanel qwFullPanel) {

    final JPanel panel = qwFullPanel;

    panel.setBackground(HELP_BACKGROUND);

    //Use a BoxLayout vertical stacking layout.
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    //Leave a space between the bottom border of the panel and last component.
    panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

    /*
     * Revision
     */

    final JLabel revLabelObj = new JLabel(clientObj.getRevisionString());
    // 0.5 centers each component within the vertical BoxLayout.
    revLabelObj.setAlignmentX(0.5F);
    revLabelObj.setBackground(HELP_BACKGROUND);
    revLabelObj.setFont(new Font("Serif",
        Font.BOLD, HELP_BIG_FONT_SIZE));
    panel.add(revLabelObj);

    /*
     * Developer
     */

    final JButton istiButton = LaunchBrowserButton.createButton(
        "Developed by Acme Seismic", new ImageIcon(IstiSmallLogo.dataArray),
        clientObj.launchBrowserObj, "http://www.acmeseismic.example");
    istiButton.setAlignmentX(0.5F);
    istiButton.setFont(new Font("Serif", Font.BOLD, HELP_BIG_FONT_SIZE - 2));
    istiButton.setBackground(HELP_BACKGROUND);
    //Instruct this to not accept any UI focus.
    FocusUtils.setComponentFocusDisabled(istiButton);
    panel.add(istiButton);

    /*
     * for
     */

    final JLabel forLabelObj = new JLabel("for");
    forLabelObj.setBackground(HELP_BACKGROUND);
    forLabelObj.setFont(new Font(HELP_FONT_NAME, Font.BOLD, HELP_FONT_SIZE));
    panel.add(forLabelObj);

    /*
     * California
     */

    URL urlObj = FileUtils.fileMultiOpenInputURL(QWClient.CISN_GRAPHIC_FNAME);
    // The network button is added only when its graphic file can be found.
    if (urlObj != null) {
      final String cisnLinkstr = clientObj.cfgObj.cisnLinkstrProp
          .stringValue();
      final JButton cisnButton = LaunchBrowserButton.createButton(
          "the California Integrated Seismic Network",
          (urlObj != null) ? new ImageIcon(urlObj) : null,
          clientObj.launchBrowserObj, cisnLinkstr);
      cisnButton.setAlignmentX(0.5F);
      cisnButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      cisnButton.setHorizontalTextPosition(AbstractButton.CENTER);
      cisnButton.setFont(new Font("Serif", Font.BOLD, HELP_FONT_SIZE + 6));
      cisnButton.setBackground(HELP_BACKGROUND);
      FocusUtils.setComponentFocusDisabled(cisnButton);
      panel.add(cisnButton);

    }

    /*
     * Mapping engine copyright message.
     */

    String text = QWClientMapBean.getCopyrightMessage();
    if (text != null) {
      sb.append("<br>");
      sb.append("Mapping Engine: ");
      sb.append(text);
    }

    // Libraries:
    sb.append("<br>");
    sb.append("Libraries:  JDOM, http://www.jdom.org");

    /*
     * Java
     */

    //Using Java
    sb.append("<br><br>");
    sb.append("Using Java ");
    sb.append(clientObj.javaVersionString); //the Java version.
    sb.append(" on ");
    sb.append(UtilFns.getOsName()); //the operating system

    /*
     * java.home:
     */

    // A component of the system property with the Java home dir.
    text = System.getProperty("java.home");
    if (text != null && !text.isEmpty()) {
      sb.append("<br>");
      sb.append("java.home");
      sb.append(": ");
      text = getHref(new File(text));
      sb.append(text);
    }
    UtilFns.getTrustStoreType(sb, null, "<br>"+"trustStoreType: "); 
    //WorkDir
    if ((text = QWClientLauncher.getBaseWriteDirStr()) == null
        || text.trim().length() <= 0) {
      text = QWClientLauncher.getProgramRunDirStr();
    }
    if (text != null && !text.isEmpty()) {
      sb.append("<br><br>");
      sb.append("WorkDir: ");

      // Generating a link to the file.
      text = getHref(new File(text));
      sb.append(text);
    }

    // Convert newlines to breaks and plain links to anchor tags.
    boolean changeFlag = false;
    boolean newlineFlag = false;
    boolean skipFlag = false;
    for (int i = 0; i < sb.length(); ) {
      final char ch = sb.charAt(i);
      switch (ch) {
      case '\n':
      case '\r':
        if (!newlineFlag) {
          if (!changeFlag) {
            changeFlag = true;
          }
          newlineFlag = true;
        }
        skipFlag = true;
        break;

      default:
        if (Character.isWhitespace(ch) && newlineFlag) {
          skipFlag = true;
        }
        else {
          if (newlineFlag) {
            sb.insert(i, "<br>");
            newlineFlag = false;
          }
        }
      }

      if (skipFlag) {
        if (!changeFlag) {
          changeFlag = true;
        }
        skipFlag = false;
        // The deleted character's slot now holds the next character, so the index must stay put.
        sb.deleteCharAt(i);
        continue; //Do not increment the counter.
      }

      // Also runs just after a "<br>" was inserted at i; that tag is not a link prefix, so
      // scanning goes on past it.
      final int idx = updateLink(sb, i);
      if (idx != -1) {
        i = idx;
        changeFlag = true;
      }

      ++i; //Increment the counter.
    }
    // The HTML wrapper is added only when a break or link was produced, so unchanged text is set
    // as-is.
    if (changeFlag) {
      sb.insert(0, "<html><div align='center'>");
      sb.append("</div></html>");
    }

    text = sb.toString();
    sb.setLength(0);

    final JTextPane textPane = new JTextPane();
    textPane.setContentType("text/html");
    textPane.setEditable(false);
    textPane.setText(text);
    textPane.setAlignmentX(0.5F);
    // Adds a listener for hyperlink events.
    textPane.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(final HyperlinkEvent event) {
        // Only clicks open a link; hover enter and exit events are ignored.
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          clientObj.showURL(event.getURL());
        }
      }
    });
    panel.add(textPane);

    //Memory information.
    memoryText = new JTextField();
    // The top border leaves a 10-pixel gap between the text pane and the memory line.
    memoryText.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    memoryText.setOpaque(false); // Transparent
    memoryText.setEditable(false); // Make non-editable
    memoryText.setAlignmentX(0.5F);
    panel.add(memoryText);
  }

  /**
   * Updates the memory information text and logs it.
   */
  public void update() {
    /*
     * Memory information.
     */

    sb.setLength(0);
    // The buffer is emptied both before and after use so that the constructor's text cannot leak
    // in and the memory text is not kept.
    QWUtils.getMemoryInfo(sb);
    final String text = sb.toString();
    sb.setLength(0);
    memoryText.setText(text);
    logger.info(text);
  }
}
