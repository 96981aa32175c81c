/*
 * Turns a supplier's local price into a selling price using the rate, tax rate, item rate and two
 * fees from the JSON config, then rounds up to the next 100. Json is created once in the
 * constructor, and the config is read again on each call. Settings that are missing or empty are
 * skipped.
 */
package ListGetter.ListGetter;

import java.math.BigDecimal;

public class PriceMaker {

	private Json json;
	
	
	public static void main(String[] args) {
	        PriceMaker priceMaker = new PriceMaker();
	        priceMaker.makePrice("1350000");
	}

	public PriceMaker() {
		this.json = new Json();
	}
	/**
	 * 価格設定の算出ロジック
	 * 
	 * 現地価格 * 通貨レート = item値段
	 * (item * 商品別率) + 関税 + 国際送料 + 国内送料 を100円単位で切り上げる
	 * 関税はitem値段が10000を超える場合のみ item * VAT率 / 100
	 * @param buyPrice 現地価格
	 * @return 算出した価格の文字列（価格が0の場合は"-100000"）
	 */
	public String makePrice(String buyPrice){
		//VAT +　国際送料 + 国内送料 + 商品別手数料
		System.out.println("original:" + buyPrice);

		Config config = this.json.getConfig();
		// Without a config file nothing is set: no rate, tax or fees.
		if (config == null) {
			config = new Config();
		}
		double p = 0d, item = 0d, tax = 0d;
		// A non-numeric price throws NumberFormatException here, outside the try, so it reaches
		// the caller.
		double buyp = Double.parseDouble(buyPrice); 
		if(buyp == 0d){
			System.err.println("[error]price is 0");
			return "-100000";
		}
		//①バイマ商品レートによる価格
		String rate = config.getRate();
		if(rate != null && rate.length() > 0){
			item = buyp * Double.parseDouble(config.getRate());
			System.out.println("item = original * Rate =" + item);
		}else{
			System.out.println("item = original. Rate is not set.");
			item = buyp;		
		}
		try{

			//※関税（設定画面で設定したVAT率）　　1万円を超える場合
			String taxRate = config.getTaxRate();
			// Example with rate 0.01, tax rate 10, item rate 1.1 and fees 1500 and 530: 1,350,000
			// gives item 13,500; tax 1,350; p = 14,850 + 1,350 + 1,500 + 530 = 18,230, rounded up
			// to 18,300. Tax applies only when item exceeds 10,000.
			if(item > 10000 && taxRate != null && taxRate.length() > 0){
				tax = item *  Double.parseDouble(config.getTaxRate()) / 100.0;
				System.out.println("tax:" + tax);
			}
			//②「item * アイテム別手数料（初期設定ページ）％」
			System.out.println("------------");
			String itemRate = config.getItemRate();
			if(itemRate != null && itemRate.length() > 0){
				p = item * Double.parseDouble(config.getItemRate());
				System.out.println("ItemRate:" + p);		
			}
			//②＋VAT
			p += tax;
			System.out.println("ItemRate + tax = " + p);	
			
			//③国際送料
			String interFee = config.getInterFee();
			if(interFee != null && interFee.length() > 0){
				// The fees go through Integer.parseInt, so a fee with a decimal point throws and
				// lands in the catch.
				p += Integer.parseInt(config.getInterFee());
				System.out.println("International fee:" + config.getInterFee());
				System.out.println("ItemRate + tax + GlovalFee = " + p);						
			}
	
			//④国内送料 = ②＋関税＋国際送料＋国内送料 
			String localFee = config.getLocalFee();
			if(localFee != null && localFee.length() > 0){
				p += Integer.parseInt(config.getLocalFee());
				System.out.println("local fee:" + config.getLocalFee());
				System.out.println("ItemRate + tax + GlovalFee + LocalFee = " + p);							
			}
		}catch(Exception e){
			// On any parse failure the total built so far is multiplied by 1.8, then still rounded
			// and returned.
			p *= 1.8;
			e.printStackTrace();
		}
		//100円単位で切り上げ
		p = Math.ceil(p / 100);
		p = p * 100;
		// toPlainString writes every digit, for example 18300000 rather than 1.83E7. Values below
		// ten million keep a trailing .0, as in 18300.0.
		String sp = BigDecimal.valueOf(p).toPlainString();//Byma表記

		System.out.println("RoundUp price:" + sp);	
		
		System.out.println("RoundUp price:" + sp);	
		return sp;
	}		
}
