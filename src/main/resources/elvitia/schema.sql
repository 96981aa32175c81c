-- The reporting tool's MariaDB schema with its reference rows; stubs/setup.sh loads it into the
-- database elvitia. Safe to load again.
CREATE TABLE IF NOT EXISTS currencies (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(64) NOT NULL);
CREATE TABLE IF NOT EXISTS persons (id INT AUTO_INCREMENT PRIMARY KEY, surname VARCHAR(100) NOT NULL DEFAULT '',
  given_name VARCHAR(100) NOT NULL DEFAULT '', address VARCHAR(200), city VARCHAR(100), country VARCHAR(100), phone VARCHAR(40),
  occupation VARCHAR(100), def_sen TINYINT NOT NULL DEFAULT 0, def_rec TINYINT NOT NULL DEFAULT 0, pep_check DATETIME NULL);
CREATE TABLE IF NOT EXISTS entities (id INT AUTO_INCREMENT PRIMARY KEY, entity_name VARCHAR(200) NOT NULL, address VARCHAR(200),
  city VARCHAR(100), country VARCHAR(100), def_sen TINYINT NOT NULL DEFAULT 0, def_rec TINYINT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS subj_forms (id INT PRIMARY KEY, formpart_id INT NOT NULL, `order` INT NOT NULL, name VARCHAR(100));
CREATE TABLE IF NOT EXISTS reports (id INT AUTO_INCREMENT PRIMARY KEY, sa_currency VARCHAR(64), ca_currency VARCHAR(64),
  amount VARCHAR(32), CAD VARCHAR(32), time_transaction VARCHAR(16), date_transaction VARCHAR(16), date_time_transaction VARCHAR(32),
  internal VARCHAR(64), formtype_id INT, user_id INT, Version INT, concatenated INT, status VARCHAR(20), client_id VARCHAR(200) DEFAULT '',
  benef_id VARCHAR(200) DEFAULT '', refrence VARCHAR(64));
CREATE TABLE IF NOT EXISTS report_pages (id INT AUTO_INCREMENT PRIMARY KEY, orders INT, report_id INT, form_part INT);
CREATE TABLE IF NOT EXISTS answers (id INT AUTO_INCREMENT PRIMARY KEY, page_id INT, form_id INT, answer TEXT);
CREATE TABLE IF NOT EXISTS subjs (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(200), form_part INT, item_id INT, page_id INT, rpform_id INT);
CREATE TABLE IF NOT EXISTS subj_answers (id INT AUTO_INCREMENT PRIMARY KEY, subj_id INT, form_id INT, answer TEXT);
CREATE TABLE IF NOT EXISTS proloss (id INT AUTO_INCREMENT PRIMARY KEY, report_id INT, title VARCHAR(64), type INT, cad DOUBLE, created DATETIME);

INSERT IGNORE INTO currencies (id, name) VALUES (1, 'CAD - Canadian Dollar'), (2, 'USD - US Dollar'), (3, 'EUR - Euro'), (4, 'IRR - Iranian Rial');
-- The business itself is the default sender and receiver; the persons are its clients.
INSERT IGNORE INTO entities (id, entity_name, address, city, country, def_sen, def_rec) VALUES
  (1, 'Maple Exchange Inc.', '100 King St W', 'Toronto', 'Canada', 1, 1);
INSERT IGNORE INTO persons (id, surname, given_name, address, city, country, phone, occupation) VALUES
  (1, 'Rezaei', 'Ali', '12 Vali Asr Ave', 'Tehran', 'Iran', '+98 21 5550100', 'Engineer'),
  (2, 'Dubois', 'Marie Claire', '5 Rue Sainte-Catherine', 'Montreal', 'Canada', '+1 514 5550101', 'Teacher'),
  (3, 'Smith', 'John', '8 Bay St', 'Toronto', 'Canada', '+1 416 5550102', 'Accountant');
-- The fields of each subject form part, in the order of the Columns lists.
INSERT IGNORE INTO subj_forms (id, formpart_id, `order`, name) VALUES
  (101, 1, 1, 'Surname'), (102, 1, 2, 'Given name'), (103, 1, 3, 'Address'), (104, 1, 4, 'City'), (105, 1, 5, 'Country'),
  (106, 1, 6, 'Telephone'), (107, 1, 7, 'Occupation'),
  (201, 2, 1, 'Name of entity'),
  (301, 3, 1, 'Surname'), (302, 3, 2, 'Given name'), (303, 3, 3, 'Address'), (304, 3, 4, 'City'), (305, 3, 5, 'Country'),
  (401, 4, 1, 'Name of entity'), (402, 4, 2, 'Address'), (403, 4, 3, 'City'), (404, 4, 4, 'Country'),
  (701, 7, 1, 'Surname'), (702, 7, 2, 'Given name'), (703, 7, 3, 'Address'), (704, 7, 4, 'Country'),
  (801, 8, 1, 'Name of entity'), (802, 8, 2, 'Address'), (803, 8, 3, 'Country');
