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
