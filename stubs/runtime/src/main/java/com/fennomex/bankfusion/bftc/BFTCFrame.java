/*
 * Stand-in for the platform's server runtime (stubs/runtime): only what generated code, the fatom tester and the
 * BankFusion view use; the platform's engine is not part of it.
 */
package com.fennomex.bankfusion.bftc;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the platform's test client (BFTC), which "Launch BFTC" of the BankFusion view starts on a
 * component: a window that names the component and the class it loaded for it. The client's own work, which
 * needs the platform's server, is not part of it.
 */
public class BFTCFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * @param component the component's fully qualified class name
     */
    public BFTCFrame(String component) {
        super("BFTC - " + component);
        String text;
        try {
            Class cls = Class.forName(component);
            text = component + " (a " + cls.getSuperclass().getName() + ")";
        } catch (Throwable e) {
            text = component + ": " + e;
        }
        getContentPane().add(new JLabel(text, SwingConstants.CENTER));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(500, 200);
    }

    /**
     * @param args the component's class name (further arguments, e.g. the log settings, are not used)
     */
    public static void main(final String[] args) {
        SwingUtilities.invokeLater(() -> new BFTCFrame(args.length > 0 ? args[0] : "").setVisible(true));
    }
}
