package com.lanrevio.GameBuSK.conditions;

import ch.njol.skript.conditions.base.PropertyCondition;

import com.lanrevio.GameBuSK.GameBuSK;
import com.lanrevio.GameBuSK.types.BrowserType;

/**
 * "%browsertype% is browsertype": whether a browser of that type can be opened here, that is
 * whether onEnable set up its driver.
 */
public class CondIsBrowser extends PropertyCondition<BrowserType> {
	@Override
	public boolean check(BrowserType type) {
		return type == BrowserType.FIREFOX ? GameBuSK.firefoxFL != null && GameBuSK.firefoxFL.exists()
				: System.getProperty("webdriver.chrome.driver") != null;
	}
	@Override
	protected String getPropertyName() {
		return "browsertype";
	}
}
