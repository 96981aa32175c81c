-- The tools' database behind the stand-in database proxy (db-proxy.example); stubs/setup.sh loads
-- it into the MariaDB database almevan. Safe to load again.
CREATE TABLE IF NOT EXISTS Color (id INT AUTO_INCREMENT PRIMARY KEY, en VARCHAR(100) NOT NULL UNIQUE, jp VARCHAR(100));
CREATE TABLE IF NOT EXISTS Category (categoryId INT PRIMARY KEY, name VARCHAR(100));
-- The licence records: none, the stand-in never grants a licence.
CREATE TABLE IF NOT EXISTS User (id INT AUTO_INCREMENT PRIMARY KEY, mail VARCHAR(200), status VARCHAR(20), sites VARCHAR(200));
CREATE TABLE IF NOT EXISTS User_config (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100), value VARCHAR(200));
CREATE TABLE IF NOT EXISTS Download2 (downloadKey VARCHAR(64) PRIMARY KEY, itemId VARCHAR(64), itemName VARCHAR(200), mail VARCHAR(200),
  categoryNo INT, brand VARCHAR(100), url VARCHAR(500), downloadDate TIMESTAMP NULL);
CREATE TABLE IF NOT EXISTS StartLog (id INT AUTO_INCREMENT PRIMARY KEY, userId VARCHAR(64), tool VARCHAR(64), version VARCHAR(32),
  created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
INSERT IGNORE INTO Color (en, jp) VALUES ('Burgundy', 'レッド系'), ('Camel', 'ベージュ系'), ('Khaki', 'グリーン系');
INSERT IGNORE INTO Category (categoryId, name) VALUES (1, 'レディースファッション'), (2, 'メンズファッション'), (3, 'ベビー・キッズ');
-- The dalledor service (service.example): accounts by ALMEVAN mail (licences never granted),
-- their items, cached item information, supplier sites, ASOS downloads, comment templates,
-- sales and start records. Colours come from Color.
CREATE TABLE IF NOT EXISTS Account (accountId INT AUTO_INCREMENT PRIMARY KEY, mail VARCHAR(200) NOT NULL UNIQUE,
  almevanUserId VARCHAR(10), saleCount INT DEFAULT 0, requestCount INT DEFAULT 0, created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE IF NOT EXISTS Item (accountId INT, itemId VARCHAR(10), buyingUrl TEXT, created TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (accountId, itemId));
CREATE TABLE IF NOT EXISTS ItemInfo (accountId INT, itemId VARCHAR(10), text TEXT, updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (accountId, itemId));
CREATE TABLE IF NOT EXISTS Site (domain VARCHAR(200) PRIMARY KEY, stockXpath TEXT, acceptCookieXpath TEXT, stockAttribute TEXT,
  stockKeyword TEXT, outOfStockXpath TEXT, sizeButtonXpath TEXT, closePopupXpath TEXT, closePopupXpath2 TEXT, subStockXpath TEXT,
  cartXpath TEXT);
CREATE TABLE IF NOT EXISTS Download (accountId INT, downloadId VARCHAR(10), bigCategory VARCHAR(100), middleCategory VARCHAR(100),
  smallCategory VARCHAR(100), PRIMARY KEY (accountId, downloadId));
CREATE TABLE IF NOT EXISTS Comment (accountId INT, name VARCHAR(100), comment TEXT, PRIMARY KEY (accountId, name));
CREATE TABLE IF NOT EXISTS Sale (accountId INT, orderId VARCHAR(64), itemId VARCHAR(10), saleDate DATE, PRIMARY KEY (accountId, orderId));
CREATE TABLE IF NOT EXISTS Telemetry (id INT AUTO_INCREMENT PRIMARY KEY, accountId INT, product VARCHAR(20), version VARCHAR(24),
  created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
INSERT IGNORE INTO Account (accountId, mail, almevanUserId) VALUES (1, 'mika@example.jp', '4711001'), (2, 'ken@example.jp', '4711002');
-- mika's items: on the stand-in shops (in stock, sold out), on a shop with no site entry, and one
-- buying URL without its scheme; 7100020x are her request items (www.almevan.com/buyeritems.txt).
INSERT IGNORE INTO Item (accountId, itemId, buyingUrl, created) VALUES
  (1, '71000101', 'https://www.yoox.com/jp/12345678AB/item', '2026-01-01'), (1, '71000102', 'https://www.yoox.com/jp/45678901GH/item', '2026-01-01'),
  (1, '71000103', 'https://www.unlisted-shop.example/item/1', '2026-01-01'), (1, '71000104', 'www.yoox.com/jp/23456789CD/item', '2026-01-01'),
  (1, '71000201', 'https://www.yoox.com/jp/12345678AB/item', DEFAULT), (1, '71000202', 'https://www.yoox.com/jp/23456789CD/item', DEFAULT),
  (1, '71000203', 'https://www.yoox.com/jp/45678901GH/item', DEFAULT), (1, '71000204', 'https://www.yoox.com/jp/34567890EF/item', DEFAULT),
  (1, '71000205', 'https://www.unlisted-shop.example/item/2', DEFAULT);
-- Stock XPaths of the stand-in YOOX item pages; settings shorter than five characters are unset.
INSERT IGNORE INTO Site VALUES ('www.yoox.com', "//ul[@data-ta='size-picker']/li", '', 'class', 'disabled',
  "//*[@data-ta='sold-out']", '', '', '', '', '');
