-- MetaHIT sample database that parsers.metahit reads and writes through MetaHITSampleDBConnector.
-- Create it (server at 127.0.0.1:3306): mysql -h 127.0.0.1 -u root < metahit2_sample.sql
-- Run the code with -Dmetahit.db.host=127.0.0.1
CREATE DATABASE IF NOT EXISTS metahit2_sample;
USE metahit2_sample;

-- the account MetaHITSampleDBConnector logs in with; LOAD DATA INFILE needs FILE
CREATE USER IF NOT EXISTS 'jdoe'@'%' IDENTIFIED BY '<password>';
GRANT ALL PRIVILEGES ON metahit2_sample.* TO 'jdoe'@'%';
GRANT FILE ON *.* TO 'jdoe'@'%';

-- one row per sample, one column per metadata item (MetaHITMetadataProvider, MetaHITParserHelperTools);
-- binary id order is the order the header of the metadata table is sorted in
CREATE TABLE IF NOT EXISTS sample (
	id VARCHAR(40) BINARY NOT NULL PRIMARY KEY,
	metahit1_gender VARCHAR(10),
	metahit1_age INT,
	dia1 INT, dia2 INT, dia3 INT,
	sys1 INT, sys2 INT, sys3 INT,
	pulse1 INT, pulse2 INT, pulse3 INT
);

-- gene to taxon assignments joined with the per-sample count tables (SampleGeneAndCountTableParser)
CREATE TABLE IF NOT EXISTS gene_vs_taxon_nr (gene_id INT, taxon_name VARCHAR(60), PRIMARY KEY (gene_id));
CREATE TABLE IF NOT EXISTS gene_vs_taxon_protein (gene_id INT, taxon_name VARCHAR(60), PRIMARY KEY (gene_id));
CREATE TABLE IF NOT EXISTS gene_vs_taxon_genome (gene_id INT, taxon_name VARCHAR(60), PRIMARY KEY (gene_id));
CREATE TABLE IF NOT EXISTS gene_vs_taxon_lca_nrprot_class (gene_id INT, taxon_name VARCHAR(60), PRIMARY KEY (gene_id));

-- a per-sample gene count and taxon table as MetaHITSampleDBConnector's main reads it
-- (SampleGeneAndCountTableParser creates the others, named <sample>_count and <sample>_taxon)
CREATE TABLE IF NOT EXISTS `MH0001` (gene_id INT, count INT, taxon_name VARCHAR(60), PRIMARY KEY (gene_id));
