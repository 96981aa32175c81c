<!DOCTYPE html>
<html lang="ja"><head><meta charset="utf-8"><title>セール | Raldeno</title></head><body>
<h1>セール</h1>
<div data-test="productArea"><ul>
  <li data-test="productCard"><a href="/jp/shopping/women/gucci-gg-marmont-bag-item-12345678.aspx">Gucci GG Marmont ショルダーバッグ</a></li>
  <li data-test="productCard"><a href="/jp/shopping/women/prada-re-nylon-jacket-item-23456789.aspx">Prada Re-Nylon ジャケット</a></li>
  <li data-test="productCard"><a href="/jp/shopping/women/saint-laurent-shirt-item-34567890.aspx">Saint Laurent シルク シャツ</a></li>
</ul></div>
</body></html>
