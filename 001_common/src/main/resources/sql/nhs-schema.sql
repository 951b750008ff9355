-- NHS database (PostgreSQL): the tables of every Ebean entity in nhs-common, and the seed the
-- program needs. Loaded into an empty schema public by setup-db.sh and by the tests.
-- Ids come from one sequence per table, named <table>_seq as Ebean looks them up; the defaults let
-- plain SQL inserts (the seed, the monitor) draw from the same sequences.
-- The readings and event-log rows that the monitor keeps writing go with their nobreak, also those
-- it writes while the manager deletes that nobreak.

CREATE SEQUENCE tb_grupo_nobreak_seq;
CREATE TABLE tb_grupo_nobreak (
	cd_grupo_nobreak bigint PRIMARY KEY DEFAULT nextval('tb_grupo_nobreak_seq'),
	nm_grupo_nobreak varchar(255) UNIQUE
);

CREATE SEQUENCE tb_monitor_seq;
CREATE TABLE tb_monitor (
	cd_monitor bigint PRIMARY KEY DEFAULT nextval('tb_monitor_seq'),
	tx_hostname varchar(255),
	tx_porta_tcp varchar(255)
);

CREATE SEQUENCE tb_localizacao_seq;
CREATE TABLE tb_localizacao (
	cd_localizacao bigint PRIMARY KEY DEFAULT nextval('tb_localizacao_seq'),
	tx_endereco varchar(255),
	nu_latitude double precision,
	nu_longitude double precision
);

CREATE SEQUENCE tb_nobreak_seq;
CREATE TABLE tb_nobreak (
	cd_nobreak bigint PRIMARY KEY DEFAULT nextval('tb_nobreak_seq'),
	cd_grupo_nobreak bigint NOT NULL REFERENCES tb_grupo_nobreak,
	nm_responsavel varchar(255),
	cd_monitor bigint NOT NULL REFERENCES tb_monitor,
	cd_localizacao bigint NOT NULL REFERENCES tb_localizacao,
	nm_nobreak varchar(255) UNIQUE,
	tx_hostname varchar(255),
	tx_hostname_snmp varchar(255),
	tx_community_snmp varchar(255),
	tx_version_snmp varchar(10),
	tx_numero_serie varchar(255),
	tx_modelo varchar(255),
	tx_versao_firmware varchar(255),
	tx_versao_placa varchar(255),
	nu_polling integer,
	tp_conexao varchar(10),
	tx_tipo_nobreak varchar(20),
	tx_estado varchar(30),
	tx_subtensao integer,
	tx_sobretensao integer,
	tx_tipo_desligamento integer,
	tx_tensao_saida_nominal integer,
	tx_alarme_sonoro integer,
	tx_religamento integer,
	tx_desligamento_atraso bigint NOT NULL DEFAULT 0,
	nu_tempo_em_bateria integer NOT NULL DEFAULT 0,
	fl_envia_email boolean NOT NULL DEFAULT false,
	fl_envia_sms boolean NOT NULL DEFAULT false,
	fl_registra_log boolean NOT NULL DEFAULT false,
	nu_log_duration integer NOT NULL DEFAULT 0,
	nu_log_event_duration integer NOT NULL DEFAULT 0,
	tx_datahora timestamp
);

CREATE SEQUENCE tb_configuracao_notificacao_seq;
CREATE TABLE tb_configuracao_notificacao (
	cd_configuracao_notificacao bigint PRIMARY KEY DEFAULT nextval('tb_configuracao_notificacao_seq'),
	cd_nobreak bigint NOT NULL REFERENCES tb_nobreak,
	tx_evento varchar(50),
	fl_email boolean NOT NULL DEFAULT false,
	fl_log boolean NOT NULL DEFAULT false,
	fl_popup boolean NOT NULL DEFAULT false,
	fl_sms boolean NOT NULL DEFAULT false,
	nu_somente_leitura integer NOT NULL DEFAULT 0
);

CREATE SEQUENCE tb_evento_nobreak_seq;
CREATE TABLE tb_evento_nobreak (
	cd_evento_nobreak bigint PRIMARY KEY DEFAULT nextval('tb_evento_nobreak_seq'),
	cd_nobreak bigint NOT NULL REFERENCES tb_nobreak,
	tx_evento varchar(50),
	fl_em_andamento boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE tb_log_evento_seq;
CREATE TABLE tb_log_evento (
	cd_log_evento bigint PRIMARY KEY DEFAULT nextval('tb_log_evento_seq'),
	cd_nobreak bigint NOT NULL REFERENCES tb_nobreak ON DELETE CASCADE,
	dt_evento timestamp,
	tx_evento varchar(50),
	fl_email boolean NOT NULL DEFAULT false,
	fl_sms boolean NOT NULL DEFAULT false,
	fl_popup boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE tb_energia_entrada_seq;
CREATE TABLE tb_energia_entrada (
	cd_energia bigint PRIMARY KEY DEFAULT nextval('tb_energia_entrada_seq'),
	cd_nobreak bigint NOT NULL REFERENCES tb_nobreak ON DELETE CASCADE,
	dt_ultima_atualizacao timestamp,
	nu_fase integer,
	nu_tensao double precision,
	nu_corrente double precision,
	nu_frequencia double precision,
	nu_potencia integer,
	nu_tensao_minima double precision,
	nu_tensao_maxima double precision,
	nu_tensao_nominal integer
);

CREATE SEQUENCE tb_energia_saida_seq;
CREATE TABLE tb_energia_saida (LIKE tb_energia_entrada);
ALTER TABLE tb_energia_saida ALTER cd_energia SET DEFAULT nextval('tb_energia_saida_seq'),
	ADD PRIMARY KEY (cd_energia), ADD FOREIGN KEY (cd_nobreak) REFERENCES tb_nobreak ON DELETE CASCADE;

CREATE SEQUENCE tb_energia_bypass_seq;
CREATE TABLE tb_energia_bypass (LIKE tb_energia_entrada);
ALTER TABLE tb_energia_bypass ALTER cd_energia SET DEFAULT nextval('tb_energia_bypass_seq'),
	ADD PRIMARY KEY (cd_energia), ADD FOREIGN KEY (cd_nobreak) REFERENCES tb_nobreak ON DELETE CASCADE;

CREATE SEQUENCE tb_informacao_bateria_seq;
CREATE TABLE tb_informacao_bateria (
	cd_informacao_bateria bigint PRIMARY KEY DEFAULT nextval('tb_informacao_bateria_seq'),
	cd_nobreak bigint NOT NULL REFERENCES tb_nobreak ON DELETE CASCADE,
	dt_ultima_atualizacao timestamp,
	nu_carga integer,
	nu_autonomia integer,
	nu_tempo_modo_bateria integer,
	nu_ciclo_vida integer,
	nu_temperatura integer,
	nu_tensao_total double precision,
	nu_quantidade_baterias integer,
	tx_tensao_baterias varchar(255),
	dt_ultima_substituicao date,
	tx_estado varchar(30),
	tx_situacao varchar(30),
	fl_bateria_baixa boolean NOT NULL DEFAULT false,
	fl_bateria_esgotada boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE tb_computador_seq;
CREATE TABLE tb_computador (
	cd_computador bigint PRIMARY KEY DEFAULT nextval('tb_computador_seq'),
	cd_nobreak bigint NOT NULL REFERENCES tb_nobreak,
	tx_hostname varchar(255),
	tp_so varchar(20),
	tx_caminho_script varchar(1024),
	tx_script text,
	tp_acao_desligamento varchar(20)
);

CREATE SEQUENCE tb_test_nobreak_seq;
CREATE TABLE tb_test_nobreak (
	cd_teste_nobreak bigint PRIMARY KEY DEFAULT nextval('tb_test_nobreak_seq'),
	cd_nobreak bigint NOT NULL REFERENCES tb_nobreak,
	tp_teste varchar(30),
	tp_periodicidade varchar(30),
	tx_resultado varchar(30),
	dt_agendamento_teste timestamp,
	dt_execucao_teste timestamp
);

CREATE SEQUENCE tb_configuracao_email_seq;
CREATE TABLE tb_configuracao_email (
	cd_configuracao_email bigint PRIMARY KEY DEFAULT nextval('tb_configuracao_email_seq'),
	tx_hostname varchar(255),
	tx_porta varchar(10),
	tx_usuario varchar(255),
	tx_senha varchar(255),
	fl_autenticacao boolean NOT NULL DEFAULT false,
	tx_seguranca varchar(10),
	fl_validacao_x509 boolean NOT NULL DEFAULT false,
	tx_remetente varchar(255),
	tx_destino_teste varchar(255)
);

CREATE SEQUENCE tb_email_notificacao_seq;
CREATE TABLE tb_email_notificacao (
	cd_email_notificacao bigint PRIMARY KEY DEFAULT nextval('tb_email_notificacao_seq'),
	cd_configuracao_email bigint REFERENCES tb_configuracao_email,
	tx_email varchar(255)
);

CREATE SEQUENCE tb_configuracao_sms_seq;
CREATE TABLE tb_configuracao_sms (
	cd_configuracao_sms bigint PRIMARY KEY DEFAULT nextval('tb_configuracao_sms_seq'),
	tx_hostname varchar(255),
	tx_porta varchar(10),
	tx_usuario varchar(255),
	tx_senha varchar(255),
	fl_autenticacao boolean NOT NULL DEFAULT false,
	tx_porta_serial varchar(255),
	tx_destino_teste varchar(255)
);

CREATE SEQUENCE tb_telefone_notificacao_seq;
CREATE TABLE tb_telefone_notificacao (
	cd_telefone_notificacao bigint PRIMARY KEY DEFAULT nextval('tb_telefone_notificacao_seq'),
	cd_configuracao_sms bigint REFERENCES tb_configuracao_sms,
	tx_telefone varchar(255)
);

CREATE SEQUENCE tb_usuario_seq;
CREATE TABLE tb_usuario (
	cd_usuario bigint PRIMARY KEY DEFAULT nextval('tb_usuario_seq'),
	nm_usuario varchar(255),
	tx_login varchar(255) UNIQUE,
	tx_senha varchar(255),
	tx_email varchar(255) UNIQUE,
	tx_telefone varchar(255),
	id_perfil varchar(10)
);

-- DbInfo: Ebean keeps a UUID id as text.
CREATE TABLE tb_db_info (
	cd_db_info varchar(40) PRIMARY KEY
);

-- Seed: the database id and the first user (login admin, password admin stored as
-- KeyCypher.encrypt("admin"), the upper-case hex SHA-256).
INSERT INTO tb_db_info (cd_db_info) VALUES ('3f0c6d1e-8a4b-4c57-9e2a-5b7d1c9f0a42');
INSERT INTO tb_usuario (nm_usuario, tx_login, tx_senha, tx_email, tx_telefone, id_perfil)
	VALUES ('Administrador', 'admin', '8C6976E5B5410415BDE908BD4DEE15DFB167A9C873FC4BB8A81F6F2AB448A918',
		'admin@example.com', '(11) 3000-0000', 'READWRITE');
