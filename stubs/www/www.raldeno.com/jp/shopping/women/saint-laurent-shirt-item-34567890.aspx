<!DOCTYPE html>
<html lang="ja"><head><meta charset="utf-8"><title>Saint Laurent シルク シャツ | Raldeno</title></head><body>
<h1><a data-tstid="cardInfo-title">Saint Laurent</a></h1>
<p data-tstid="cardInfo-description">シルク シャツ</p>
<p data-tstid="priceInfo-original">¥98,000</p><p data-tstid="priceInfo-onsale">¥78,400</p>
<p>カラー: <span data-tstid="colorName">Navy</span></p>
<select data-tstid="sizesDropdown"><option>38</option><option>40</option></select>
<button aria-pressed="true">38</button>
<div><div><h4>寸法</h4></div><table><tr><td>着丈</td><td>74 cm</td></tr></table></div>
<div data-tstid="productDescription">シルク100%のシャツ。</div>
</body></html>
