-- Tables queried by org.telnofen.tyna.webapp.data.RDBDataStore (MariaDB/MySQL).
-- Ids are signed INT and flags TINYINT(1): the code reads them as Integer and Boolean.
-- Load into an existing database: mysql -uroot -h127.0.0.1 tyna < tyna-schema.sql

CREATE TABLE IF NOT EXISTS users (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(64) NOT NULL UNIQUE,
	email VARCHAR(128),
	institution VARCHAR(128),
	password CHAR(32)
);

CREATE TABLE IF NOT EXISTS networkFormats (
	id INT NOT NULL PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	description VARCHAR(255),
	suffix VARCHAR(16),
	readerClass VARCHAR(255) NOT NULL,
	writerClass VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS networkTypes (
	id INT NOT NULL PRIMARY KEY,
	name VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS networks (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255) NOT NULL,
	description TEXT,
	format INT NOT NULL,
	isDirected TINYINT(1) NOT NULL DEFAULT 0,
	isMultigraph TINYINT(1) NOT NULL DEFAULT 0,
	creator INT NOT NULL DEFAULT 1,
	created DATETIME,
	isPublic TINYINT(1) NOT NULL DEFAULT 1,
	type INT,
	FOREIGN KEY (format) REFERENCES networkFormats (id),
	FOREIGN KEY (creator) REFERENCES users (id),
	FOREIGN KEY (type) REFERENCES networkTypes (id)
);

CREATE TABLE IF NOT EXISTS networkAttrs (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	value VARCHAR(255),
	networkId INT NOT NULL,
	FOREIGN KEY (networkId) REFERENCES networks (id) ON DELETE CASCADE
);

CREATE TABLE IF NOT EXISTS categories (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255) NOT NULL,
	description TEXT,
	creator INT NOT NULL DEFAULT 1,
	created DATETIME,
	isPublic TINYINT(1) NOT NULL DEFAULT 1,
	FOREIGN KEY (creator) REFERENCES users (id)
);

-- User 1 owns what anonymous visitors upload; its NULL password never matches a login.
INSERT IGNORE INTO users (id, name, email, institution, password) VALUES (1, 'anonymous', NULL, NULL, NULL);

INSERT IGNORE INTO networkFormats (id, name, description, suffix, readerClass, writerClass) VALUES
	(1, 'Tab-delimited', 'Two node names per line, separated by a tab', 'txt', 'org.telnofen.tyna.core.io.TDIO', 'org.telnofen.tyna.core.io.TDIO'),
	(2, 'SIF', 'Source, interaction type and targets per line, separated by tabs', 'sif', 'org.telnofen.tyna.core.io.SIFIO', 'org.telnofen.tyna.core.io.SIFIO'),
	(3, 'CSV', 'Two node names per line, separated by a comma', 'csv', 'org.telnofen.tyna.core.io.CSVIO', 'org.telnofen.tyna.core.io.CSVIO');

INSERT IGNORE INTO networkTypes (id, name) VALUES
	(1, 'Biological'), (2, 'Chemical'), (3, 'Computer'), (4, 'Electrical'), (5, 'Physical'), (6, 'Social'), (7, 'Others');
