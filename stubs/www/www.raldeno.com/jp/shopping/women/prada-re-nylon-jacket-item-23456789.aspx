<!DOCTYPE html>
<html lang="ja"><head><meta charset="utf-8"><title>Prada Re-Nylon ジャケット | Raldeno</title></head><body>
<h1><a data-tstid="cardInfo-title">Prada</a></h1>
<p data-tstid="cardInfo-description">Re-Nylon ジャケット</p>
<p data-tstid="priceInfo-original">¥180,000</p>
<p>カラー: <span data-tstid="colorName">Ivory</span></p>
<select data-tstid="sizesDropdown"><option>S</option><option>M</option><option>L - 在庫切れ</option></select>
<button aria-pressed="true">S</button>
<div><div><h4>寸法</h4></div><table><tr><td>着丈</td><td>68 cm</td></tr><tr><td>身幅</td><td>55 cm</td></tr></table></div>
<div data-tstid="productDescription">リサイクルナイロンのジャケット。</div>
</body></html>
