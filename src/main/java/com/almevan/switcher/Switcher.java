/*
 * Runs one delete or relist job from start to finish. It opens an API session for the configured
 * mail, starts the browser, and logs in with a key built from the password. The API then verifies
 * the user id read from the page before ItemListPage does the work. The API session and the
 * browser are closed in finally whatever the outcome.
 */
package com.almevan.switcher;

import com.ixletra.StockConfig;

import net.dalledor.api.ApiException;
import net.dalledor.api.ApiSession;

import regex.com.Regex;

public class Switcher {
	
	private ItemListPage listPage = new ItemListPage();
	
	public void deleteAllStopItems(StockConfig stockConfig) {
		itemSwitcher("delete", stockConfig);
	}
		
	public void saleRequestItems(StockConfig stockConfig) {
		itemSwitcher("sale", stockConfig);
	}
	
	/**
	 * An ApiException is shown through ApiSession.showFailure and other exceptions are printed;
	 * neither is rethrown. A mode other than 'sale' or 'delete' does nothing after login.
	 */
	private void itemSwitcher(String mode, StockConfig stockConfig) {

		try {
			ApiSession.open(ApiSession.Product.MANAGER, stockConfig.getMail());
			listPage.startChrome(false);
            String key = Regex.toLoginKey(stockConfig.getPass());
            String almevanId = null;
            // almevanId stays null when cookie login fails, and that null is still passed to
            // verifyAlmevanId.
            if (listPage.setAlmevanCookie(key)) {
                almevanId = listPage.readUserId();
            }
            ApiSession.current().verifyAlmevanId(almevanId);
            if (mode.equals("sale")) {
				listPage.saleRequestItems(stockConfig);
			} else if (mode.equals("delete")){
				listPage.deleteAllStopItems();
			}
		} catch(ApiException e) {
			ApiSession.showFailure(e);
            return;
		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			ApiSession.close();
			if (listPage.getDriver() != null) {
			    listPage.getDriver().quit();
            }
			System.out.println("Finish itemSwitcher " + mode + " " + stockConfig.getMail());
		}
	}
}
