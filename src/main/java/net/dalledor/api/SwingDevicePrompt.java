package net.dalledor.api;

import java.awt.GridLayout;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.monokoko.Utility;

/**
 * Asks the user to approve this computer: shows the code and the approval page (opened in the
 * browser on request) until the approval arrives or the user cancels.
 */
final class SwingDevicePrompt implements DeviceAuthorization.Prompt {
    private volatile boolean cancelled;
    private JDialog dialog;

    @Override
    public void show(URI verificationUri, URI plainUri, String userCode, int lifetimeSeconds) {
        onEdt(() -> {
            if (dialog != null) {
                dialog.dispose();
            }
            JButton open = new JButton("ブラウザで承認ページを開く");
            open.addActionListener(e -> Utility.openURI(verificationUri.toString()));
            JButton cancel = new JButton("キャンセル");
            cancel.addActionListener(e -> {
                cancelled = true;
                dialog.dispose();
            });
            JPanel panel = new JPanel(new GridLayout(0, 1, 4, 4));
            panel.add(new JLabel("この端末を承認してください。承認コード: " + userCode));
            panel.add(new JLabel(plainUri + " （" + lifetimeSeconds / 60 + " 分以内）"));
            panel.add(open);
            panel.add(cancel);
            dialog = new JDialog((java.awt.Frame) null, "BUYER ASSIST 端末承認");
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dialog.add(panel);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        });
    }

    @Override
    public boolean cancelled() {
        return cancelled;
    }

    @Override
    public void close() {
        onEdt(() -> {
            if (dialog != null) {
                dialog.dispose();
            }
        });
    }

    /** Runs the work on the Swing event thread: now when called there, else soon. */
    static void onEdt(Runnable work) {
        if (SwingUtilities.isEventDispatchThread()) {
            work.run();
        } else {
            SwingUtilities.invokeLater(work);
        }
    }
}
