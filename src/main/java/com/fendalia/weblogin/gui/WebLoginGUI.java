/*
 * Asks for a username and password in a modal prompt, then runs the login on a background
 * SwingWorker while a modal progress dialog with a Cancel button is shown. When the worker
 * finishes, its done() hides the dialog, reads the outcome through getResult and hands it to
 * done(WebLoginResult), which reports it in a message dialog or on standard output. The worker
 * field is shared between login(), the Cancel button and getResult. The title and the in-progress
 * message are read each time a button or prompt is built.
 */
package com.fendalia.weblogin.gui;

import com.fendalia.weblogin.WebLoginConst;
import com.fendalia.weblogin.WebLoginResult;
import com.fendalia.weblogin.WebLoginResultHolder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * WebLoginGUI
 *
 */
public class WebLoginGUI implements WebLoginConst {

    private static final String TITLE_TEXT = "Login";
    private static final int MINIUMUM_PROGRESS_BAR_VALUE = 0;
    private static final int MAXIMUM_PROGRESS_BAR_VALUE = 100;

    private boolean debug;
    private final JFrame frame;
    private String logginInMessage = "Logging in ...";
    /**
     * When true, failures always open a dialog; when false, results are only printed, and only in
     * debug mode.
     */
    private boolean showWarning = true;
    private String title = TITLE_TEXT;
    private final String url;
    /**
     * Replaced by every login() call; the Cancel button and getResult read whichever worker was
     * stored last.
     */
    private volatile AbstractWebLoginWorker worker;

    /**
     * Constructor
     *
     * @param url url of web-site
     * @param frame
     */
    public WebLoginGUI(String url, JFrame frame) {
        this.url = url;
        this.frame = frame;
    }

    /**
     * Create a login button
     *
     * @param label button label
     * @return JButton
     */
    public JButton createLoginButton(String label) {
        // The title is read now, so a later setTitle call does not rename an existing button.
        if (label == null) {
            label = title;
        }
        JButton loginButton = new JButton(label);
        loginButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                login();
            }
        });
        return loginButton;
    }

    /**
     * The bar is indeterminate, so the range has no visible effect. Subclasses may return null to
     * leave the bar out, which login() checks.
     */
    protected JProgressBar createProgressBar() {
        JProgressBar progressBar = new JProgressBar(MINIUMUM_PROGRESS_BAR_VALUE, MAXIMUM_PROGRESS_BAR_VALUE);
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    /**
     * Notify of login completion.
     *
     * @param result login result
     */
    public void done(WebLoginResult result) {
        // Identity test: only the shared constant that getResult returns for a cancelled worker is
        // ignored, so a cancel shows nothing.
        if (CANCELLED_RESULT == result) {
            // cancelled
            return;
        }
        boolean isLoggedIn = result.isLoggedIn();
        if (showWarning) {
            if (isLoggedIn == false) {
                JOptionPane.showMessageDialog(frame, result, "Login failure", JOptionPane.PLAIN_MESSAGE);
            } else if (debug) {
                JOptionPane.showMessageDialog(frame, result, "Login successful", JOptionPane.PLAIN_MESSAGE);
            }
        } else if (debug) {
            System.out.printf("Login result: %s\n", result);
        }
    }

    /**
     * Get the login result from the SwingWorker
     *
     * @return WebLoginResult
     */
    private WebLoginResult getResult() {
        WebLoginResult result = null;
        try {
            // Called from the worker's done(), after the background work has ended, so get()
            // returns without waiting. Any other failure, such as an execution exception, becomes
            // a result with an empty token whose warning is the exception's message.
            result = worker.get();
        } catch (CancellationException ex) {
            result = CANCELLED_RESULT;
        } catch (Exception ex) {
            return new WebLoginResultHolder(ex);
        }
        return result;
    }

    /**
     * Initialize
     *
     * @param progressDialog
     * @param panel
     */
    protected void init(JDialog progressDialog, JPanel panel) {
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        progressDialog.getContentPane().add(panel);
        progressDialog.pack();
    }

    /**
     * Perform login
     */
    protected void login() {
        // Set by the worker's done(); login() checks it so the progress dialog is not shown after
        // the worker has already hidden it.
        final AtomicBoolean done = new AtomicBoolean();
        final JTextField userField = new JTextField();
        final JPasswordField pwdField = new JPasswordField();
        final JDialog progressDialog = new JDialog(frame, true);
        worker = new AbstractWebLoginWorker() {
            /**
             * {@inheritDoc }
             */
            @Override
            public void done() {
                // The flag is set before the dialog is hidden, so a later check in login() sees
                // the work as finished.
                done.set(true);
                super.done();
                progressDialog.setVisible(false);
                WebLoginResult result = getResult();
                WebLoginGUI.this.done(result);
            }

            /**
             * {@inheritDoc }
             */
            @Override
            public char[] getPassword() {
                // Each call returns a new char array; doInBackground wraps it and clears it once
                // the login ends.
                return pwdField.getPassword();
            }

            /**
             * {@inheritDoc }
             */
            @Override
            public String getUrl() {
                return url;
            }

            /**
             * {@inheritDoc }
             */
            @Override
            public CharSequence getUser() {
                return userField.getText();
            }
        };
        GridBagConstraints gc = new GridBagConstraints();
        JPanel panel = new JPanel(new GridBagLayout());
        JLabel topLabel = new JLabel(logginInMessage);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Passing true interrupts the background thread. The WebLogin built by the worker
                // also checks the worker's cancelled state.
                worker.cancel(true);
            }
        });
        panel.setBorder(BorderFactory.createEmptyBorder());
        gc.gridy = 0;
        panel.add(topLabel, gc);
        gc.gridy++;
        JProgressBar progressBar = createProgressBar();
        if (progressBar != null) {
            panel.add(progressBar, gc);
            gc.gridy++;
        }
        panel.add(cancelButton, gc);
        progressDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Adds the panel to the dialog and packs it; the base version swaps the empty border for a
        // 2-pixel one, and subclasses may override this.
        init(progressDialog, panel);
        JPanel loginPanel = new JPanel(new GridBagLayout());
        // The constraints are reused from the progress panel, so the row restarts at 0. In each
        // row the label keeps its size, and the field gets weight 1.0 so it takes the extra width.
        gc.gridy = 0;
        gc.weightx = 0.0;
        gc.fill = GridBagConstraints.NONE;
        loginPanel.add(new JLabel("Username: "), gc);
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0;
        loginPanel.add(userField, gc);
        gc.gridy++;
        gc.weightx = 0.0;
        gc.fill = GridBagConstraints.NONE;
        loginPanel.add(new JLabel("Password: "), gc);
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0;
        loginPanel.add(pwdField, gc);
        // Blocks until the prompt closes. Only OK starts the worker; Cancel or closing the window
        // leaves the worker unexecuted.
        int option = JOptionPane.showOptionDialog(frame, loginPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
        switch (option) {
            case JOptionPane.OK_OPTION:
                worker.execute();
                if (done.get() == false) {
                    progressDialog.setLocationRelativeTo(frame);
                    // The dialog is modal, so this call blocks until done() hides it or the user
                    // closes it.
                    progressDialog.setVisible(true);
                }
                break;
        }
    }

    /**
     * Set the debug flag
     *
     * @param b debug flag
     */
    public void setDebug(boolean b) {
        debug = b;
    }

    /**
     * Set the message shown when login is in progress
     *
     * @param s message
     */
    public void setLogginInMessage(String s) {
        logginInMessage = s;
    }

    /**
     * Whether or not a warning should be shown when the login completes.
     *
     * @param b flag
     */
    public void setShowWarning(boolean b) {
        showWarning = b;
    }

    /**
     * Set the title of the dialog box used to prompt for the user name and
     * password
     *
     * @param s title
     */
    public void setTitle(String s) {
        title = s;
    }

}
