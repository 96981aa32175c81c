/*
 * Exposes Selenium's Escape key as a constant.
 */
package com.lanrevio.GameBuSK.expressions;

import org.openqa.selenium.Keys;

public class ExprKey {
public static final Keys ESCAPE = Keys.ESCAPE;
}
