<!DOCTYPE html>
<html lang="ja"><head><meta charset="utf-8"><title>Gucci GG Marmont ショルダーバッグ | Raldeno</title></head><body>
<h1><a data-tstid="cardInfo-title">Gucci</a></h1>
<p data-tstid="cardInfo-description">GG Marmont ショルダーバッグ</p>
<p data-tstid="priceInfo-original">¥250,000</p><p data-tstid="priceInfo-onsale">¥200,000</p>
<p>カラー: <span data-tstid="colorName">Black</span></p>
<select data-tstid="sizesDropdown"><option>ONE SIZE</option></select>
<button aria-pressed="true">ONE SIZE</button>
<div><div><h4>寸法</h4></div><table><tr><td>幅</td><td>26 cm</td></tr><tr><td>高さ</td><td>15 cm</td></tr></table></div>
<div data-tstid="productDescription">レザー製のショルダーバッグ。</div>
</body></html>
