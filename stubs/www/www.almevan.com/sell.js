// The stand-in ALMEVAN listing form's script: menus (Select), dependent choices, the stock table,
// the tag list, and sending the listing (POST /my/sell/) as published or as a draft.
const CATEGORIES = {
  'レディースファッション': { 'トップス': ['Tシャツ・カットソー', 'シャツ・ブラウス', 'ニット・セーター'], 'アウター': ['ジャケット', 'コート'],
    'ボトムス': ['パンツ', 'スカート'], 'バッグ・カバン': ['ショルダーバッグ・ポシェット', 'トートバッグ'] },
  'メンズファッション': { 'トップス': ['Tシャツ・カットソー', 'シャツ'], 'アウター・ジャケット': ['ジャケット', 'コート'], 'バッグ・カバン': ['バックパック・リュック', 'トートバッグ'] }
};
const BRANDS = { 'Gucci(グッチ)': ['GG Marmont(GGマーモント)', 'Dionysus(ディオニュソス)'], 'Prada(プラダ)': [], 'Saint Laurent(サンローラン)': [],
  'MARNI(マルニ)': [], 'ACNE STUDIOS(アクネストゥディオズ)': [], 'ASOS(エイソス)': [] };
const SEASONS = ['2019-20AW', '2026-27秋冬', '2027春夏', '2027-28秋冬'];
const THEMES = ['ギフト特集', '旅行特集', 'セール特集'];
const TAGS = ['日本未入荷', 'カジュアル', 'きれいめ', 'ストリート', 'ギフト', 'プレゼント'];
const FAMILIES = ['色指定なし', 'ブラック系', 'ホワイト系', 'グレー系', 'ブラウン系', 'ベージュ系', 'グリーン系', 'ブルー系', 'ネイビー系', 'パープル系',
  'イエロー系', 'ピンク系', 'レッド系', 'オレンジ系', 'シルバー系', 'ゴールド系', 'クリア系', 'マルチカラー'];
const STOCK = ['買付可', '手元に在庫あり', '在庫なし'];
const AREAS = { 'ヨーロッパ': ['イギリス', 'イタリア', 'フランス', 'ドイツ', 'スペイン'], '北米': ['アメリカ', 'カナダ'], 'アジア': ['韓国', '香港', '台湾'],
  'オセアニア': ['オーストラリア'] };
const CITIES = { 'イギリス': ['ロンドン'], 'イタリア': ['ミラノ', 'ローマ', 'フィレンツェ'], 'フランス': ['パリ'], 'アメリカ': ['ニューヨーク', 'ロサンゼルス'] };
const PREFECTURES = ['東京都', '神奈川県', '大阪府', '京都府', '和歌山県', '福岡県'];
const METHODS = ['EMS（追跡あり）', 'OCS（追跡あり）', 'ゆうパック（国内）', 'ヤマト運輸 - ネコポス'];
// Brands whose size chart fills the sizes by itself.
const SIZE_CHARTS = { 'ASOS(エイソス)': ['XS', 'S', 'M', 'L', 'XL'] };

const form = document.getElementById('sell');
const $ = (selector, scope) => (scope || document).querySelector(selector);
const $$ = (selector, scope) => Array.from((scope || document).querySelectorAll(selector));
function el(tag, cls, text) {
  const node = document.createElement(tag);
  if (cls) node.className = cls;
  if (text !== undefined) node.textContent = text;
  return node;
}

// A menu: shows its value (or the placeholder) and lists its options when clicked.
function select(container, labels, value, onChange) {
  container.innerHTML = '';
  const box = el('div', 'Select');
  const control = el('div', 'Select-control');
  control.append(value ? el('span', 'Select-value-label', value) : el('div', 'Select-placeholder', '選択してください'));
  box.append(control);
  container.append(box);
  Object.assign(box, { labels: labels, value: value || '', onChange: onChange });
  return box;
}
function choose(box, label) {
  $('.Select-menu-outer', box).remove();
  $('.Select-control', box).replaceChildren(el('span', 'Select-value-label', label));
  box.value = label;
  if (box.onChange) box.onChange(label);
}
document.addEventListener('click', event => {
  const option = event.target.closest('[role=option]');
  if (option) return choose(option.closest('.Select'), option.getAttribute('aria-label'));
  const cell = event.target.closest('td');
  const box = event.target.closest('.Select') || (cell && $('.Select', cell));
  $$('.Select-menu-outer').forEach(menu => { if (!box || !box.contains(menu)) menu.remove(); });
  if (box && !$('.Select-menu-outer', box)) {
    const menu = el('div', 'Select-menu-outer');
    box.labels.forEach(label => {
      const item = el('div', 'Select-option', label);
      item.setAttribute('role', 'option');
      item.setAttribute('aria-label', label);
      menu.append(item);
    });
    box.append(menu);
  }
  const row = event.target.closest('.sell-method tr');
  if (row && event.target.type !== 'checkbox') $('input', row).checked = !$('input', row).checked;
});

// Images: each file sent to the hidden input is shown as uploaded after a short load.
const images = [];
$('input[type=file]').addEventListener('change', event => {
  const loader = el('div', 'bmm-c-img-upload__loader');
  $('.sell-images').append(loader);
  Array.from(event.target.files).forEach(file => images.push(file.name));
  event.target.value = '';
  setTimeout(() => {
    loader.remove();
    $('.sell-images').replaceChildren(...images.map(name => el('div', 'bmm-c-img-upload__item', name)));
  }, 300);
});

// Category: up to three levels, each offered once the level above is chosen.
function categoryLevel(level, labels) {
  $$('.sell-category__item').slice(level - 1).forEach(item => item.remove());
  if (!labels || labels.length === 0) return;
  const item = el('div', 'sell-category__item');
  $('.sell-category').append(item);
  select(item, labels, '', label => {
    const path = $$('.sell-category__item').map(level => level.firstChild.value);
    categoryLevel(level + 1, level === 1 ? Object.keys(CATEGORIES[label]) : level === 2 ? CATEGORIES[path[0]][label] : []);
  });
}
categoryLevel(1, Object.keys(CATEGORIES));

// Brand: suggestions for the typed start of a name; the chosen brand offers its models.
const brandInput = form.brand;
let brand = '';
function models(labels) {
  select($('.sell-model__select'), ['指定なし'].concat(labels), '指定なし');
}
models([]);
brandInput.addEventListener('input', () => {
  const typed = brandInput.value.toLowerCase();
  $('.sell-suggest').replaceChildren(...Object.keys(BRANDS).filter(name => typed && name.toLowerCase().startsWith(typed))
    .map(name => el('p', 'bmm-c-suggest__main', name)));
});
$('.sell-suggest').addEventListener('click', event => {
  if (!event.target.matches('.bmm-c-suggest__main')) return;
  brand = event.target.textContent;
  brandInput.value = brand;
  $('.sell-suggest').replaceChildren();
  models(BRANDS[brand]);
  const sizes = SIZE_CHARTS[brand];
  if (!sizes) return;
  $('.sell-size').replaceChildren(...sizes.map(size => {
    const row = el('div', 'sell-size__row');
    const input = el('input');
    input.value = size;
    row.append(input);
    return row;
  }));
  $('.sell-size').after(el('p', '', 'サイズ情報を自動で反映しました'));
  stockTable();
});
select($('.sell-season'), SEASONS);
select($('.sell-theme'), THEMES);

// Tags: chosen in a list window.
$('.sell-tag-open').addEventListener('click', () => {
  const window = el('div', 'sell-tag-window');
  const body = el('div', 'sell-tag-group__body');
  TAGS.forEach(tag => {
    const label = el('label');
    const box = el('input', 'bmm-c-checkbox__input');
    box.type = 'checkbox';
    label.append(box, el('span', 'bmm-c-checkbox__body', tag));
    body.append(label);
  });
  const done = el('button', '', '選択したタグを設定');
  done.type = 'button';
  done.addEventListener('click', () => {
    $('.sell-tags').textContent = $$('input:checked', body).map(box => box.nextSibling.textContent).join('、');
    window.remove();
  });
  window.append(body, done);
  document.body.append(window);
});

// Colours and sizes: rows added on demand; the stock table has a row per colour and size.
function colorRow(row) {
  select(row, FAMILIES, '', stockTable);
  const name = el('input');
  name.type = 'text';
  row.append(name);
}
colorRow($('.sell-color__row'));
function stockTable() {
  const colors = $$('.sell-color__row').filter(row => $('.Select', row).value)
    .map(row => $('input', row).value || $('.Select', row).value);
  const sizes = $$('.sell-size__row input').map(input => input.value.trim()).filter(size => size);
  const body = $('.sell-stock tbody');
  body.replaceChildren();
  colors.forEach(color => (sizes.length ? sizes : ['指定なし']).forEach((size, index) => {
    const row = el('tr');
    const state = el('td');
    const amount = el('input');
    amount.type = 'text';
    row.append(el('td', '', index ? '' : color), el('td', '', size), state, el('td'));
    row.lastChild.append(amount);
    body.append(row);
    select(state, STOCK, '買付可');
  }));
}
$$('button').forEach(button => {
  const add = { '色を追加': () => { const row = el('div', 'sell-color__row'); $('.sell-color').append(row); colorRow(row); },
    'サイズを追加': () => { const row = el('div', 'sell-size__row'); row.append(el('input')); $('.sell-size').append(row); },
    '買付先メモを追加': memoRow,
    '品番を追加': () => { const row = $('.sell-model-number-table tr').cloneNode(true); $$('input', row).forEach(input => input.value = ''); $('.sell-model-number-table tbody').append(row); } }[button.textContent];
  if (add) button.addEventListener('click', add);
});
$('.sell-color').addEventListener('input', stockTable);
$('.sell-size').addEventListener('input', stockTable);
function memoRow() {
  const row = el('div', 'sell-memo-row');
  for (let i = 0; i < 3; i++) {
    const input = el('input', 'bmm-c-text-field');
    input.type = 'text';
    row.append(input);
  }
  $('.sell-memos').append(row);
}
memoRow();
METHODS.forEach(method => {
  const row = el('tr');
  const box = el('input');
  box.type = 'checkbox';
  row.append(el('td'), el('td', '', method));
  row.firstChild.append(box);
  $('.sell-method tbody').append(row);
});

// Places: abroad the area, country and city; at home the prefecture.
$$('.sell-location').forEach(place => {
  const selects = $('.sell-location__selects', place);
  const level = (index, labels) => {
    $$('.sell-location__level', selects).slice(index).forEach(level => level.remove());
    if (!labels || !labels.length) return;
    const holder = el('div', 'sell-location__level');
    selects.append(holder);
    select(holder, labels, '', label => level(index + 1, index === 0 ? AREAS[label] : index === 1 ? ['選択なし'].concat(CITIES[label] || []) : []));
  };
  const kind = () => level(0, $('input:checked', place).value === 'overseas' ? Object.keys(AREAS) : PREFECTURES);
  $$('input[type=radio]', place).forEach(radio => radio.addEventListener('change', kind));
  kind();
});

// The listing as sent: every panel's values.
function listing() {
  const value = box => box ? box.value : '';
  const place = name => ({ kind: form[name + 'Kind'].value, levels: $$('.Select', $('input[name=' + name + 'Kind]').closest('.sell-location')).map(value) });
  return { title: form.itemName.value, comment: form.comment.value, images: images,
    category: $$('.sell-category .Select').map(value), brand: form.noBrand.checked ? '' : brand, noBrand: form.noBrand.checked,
    model: value($('.sell-model .Select')), season: value($('.sell-season .Select')), theme: value($('.sell-theme .Select')),
    tags: $('.sell-tags').textContent, colors: $$('.sell-color__row').map(row => [value($('.Select', row)), $('input', row).value]),
    sizes: $$('.sell-size__row input').map(input => input.value), colorComment: form.colorComment.value,
    stock: $$('.sell-stock tbody tr').map(row => [row.cells[1].textContent, value($('.Select', row)), $('input', row).value]),
    amount: form.amount.value, mustAsk: form.mustAsk.checked, methods: $$('.sell-method tr').filter(row => $('input', row).checked).map(row => row.cells[1].textContent),
    deadline: form.deadline.value, buyFrom: place('buyFrom'), shop: form.shop.value, shipFrom: place('shipFrom'), tariff: form.tariff.value,
    price: form.price.value, referencePrice: form.refKind.value === 'reference' ? form.refPrice.value : '',
    memos: $$('.sell-memo-row').map(row => $$('input', row).map(input => input.value)),
    styles: $$('.sell-model-number-table tbody tr').map(row => $$('input', row).map(input => input.value)), memo: form.memo.value };
}
function alerts(item) {
  const problems = [];
  if (!item.images.length) problems.push('商品画像を登録してください。');
  if (!item.title) problems.push('商品名を入力してください。');
  if (item.category.filter(level => level).length < 2) problems.push('カテゴリを選択してください。');
  if (!item.brand && !item.noBrand) problems.push('ブランドを選択してください。');
  if (!/^[1-9][0-9]*$/.test(item.price)) problems.push('商品価格を入力してください。');
  if (!item.methods.length) problems.push('配送方法を選択してください。');
  $('#alerts').replaceChildren(...problems.map(problem => el('div', 'bmm-c-box--alert', problem)));
  return problems.length;
}
function send(status) {
  fetch('/my/sell/', { method: 'POST', headers: { 'Content-Type': 'application/json' }, body: JSON.stringify(Object.assign(listing(), { status: status })) })
    .then(response => response.json()).then(answer => {
      form.remove();
      $('#result').replaceChildren(el('p', '', status === '1' ? '出品が完了しました' : '下書きの保存が完了しました'), el('p', '', '商品ID：'));
      $('#result').lastChild.append(el('span', '', answer.itemId));
    });
}
$('#confirm').addEventListener('click', () => {
  if (alerts(listing())) return;
  form.hidden = true;
  const publish = el('button', '', '公開する');
  publish.type = 'button';
  publish.addEventListener('click', () => send('1'));
  $('#result').replaceChildren(el('p', '', 'この内容で出品します。'), publish);
});
$('#draft').addEventListener('click', () => send('4'));
