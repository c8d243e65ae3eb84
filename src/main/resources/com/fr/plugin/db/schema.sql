-- Tables read by the plug-in's SQL (MariaDB, started with lower_case_table_names=1).
-- Loading this file drops and re-creates every table, so it resets the data.
-- Plain form on purpose: primary keys only, no other indexes, no foreign keys, no rows.
-- Ids, codes, names, years, months, flags and directions are text; amounts are DECIMAL(18,2).
-- In the voucher queries amount, state and the assist columns are used without a table
-- alias, so each lives on one joined table only: amount and assist columns on
-- rcm_voucher_detail, state on rcm_voucher, none of them on rcm_config_account_subject.

DROP TABLE IF EXISTS sys_account_suit;
CREATE TABLE sys_account_suit (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  year VARCHAR(4) DEFAULT NULL,
  remarks VARCHAR(255) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_voucher_financial_account;
CREATE TABLE rcm_voucher_financial_account (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  year VARCHAR(4) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_config_account_subject;
CREATE TABLE rcm_config_account_subject (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  parent_id VARCHAR(64) DEFAULT NULL,
  parent_ids VARCHAR(2000) DEFAULT NULL,
  subject_class VARCHAR(64) DEFAULT NULL,
  year VARCHAR(4) DEFAULT NULL,
  balance_direction VARCHAR(1) DEFAULT NULL,
  leaf_flag VARCHAR(1) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_voucher_fin_acc_sub_rel;
CREATE TABLE rcm_voucher_fin_acc_sub_rel (
  id VARCHAR(64) NOT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  financial_account_id VARCHAR(64) DEFAULT NULL,
  account_subject_id VARCHAR(64) DEFAULT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Opening balances: period_month '99' marks an opening row.
DROP TABLE IF EXISTS rcm_initial_balance_detail;
CREATE TABLE rcm_initial_balance_detail (
  id VARCHAR(64) NOT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  financial_account_id VARCHAR(64) DEFAULT NULL,
  account_subject_id VARCHAR(64) DEFAULT NULL,
  period_year VARCHAR(4) DEFAULT NULL,
  period_month VARCHAR(2) DEFAULT NULL,
  initial_balance DECIMAL(18,2) DEFAULT NULL,
  assist_subject_office_id VARCHAR(64) DEFAULT NULL,
  assist_subject_user_id VARCHAR(64) DEFAULT NULL,
  assist_subject_project_id VARCHAR(64) DEFAULT NULL,
  assist_subject_bp_id VARCHAR(64) DEFAULT NULL,
  assist_subject_fs_id VARCHAR(64) DEFAULT NULL,
  assist_subject_pay_type VARCHAR(64) DEFAULT NULL,
  assist_subject_ms_id VARCHAR(64) DEFAULT NULL,
  assist_subject_ms_name VARCHAR(64) DEFAULT NULL,
  assist_subject_exp_nature VARCHAR(64) DEFAULT NULL,
  assist_subject_receive_id VARCHAR(64) DEFAULT NULL,
  assist_subject_pc_id VARCHAR(64) DEFAULT NULL,
  assist_subject_gov_ec_id VARCHAR(64) DEFAULT NULL,
  assist_duty_class_id VARCHAR(64) DEFAULT NULL,
  assist_subject_ext1 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext2 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext3 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext4 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext5 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext6 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext7 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext8 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext9 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext10 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext11 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext12 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext13 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext14 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext15 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext16 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext17 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext18 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext19 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext20 VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_voucher;
CREATE TABLE rcm_voucher (
  id VARCHAR(64) NOT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  financial_account_id VARCHAR(64) DEFAULT NULL,
  voucher_no VARCHAR(64) DEFAULT NULL,
  period_year VARCHAR(4) DEFAULT NULL,
  period_month VARCHAR(2) DEFAULT NULL,
  voucher_generate_type VARCHAR(64) DEFAULT NULL,
  state VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_voucher_detail;
CREATE TABLE rcm_voucher_detail (
  id VARCHAR(64) NOT NULL,
  voucher_id VARCHAR(64) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  financial_account_id VARCHAR(64) DEFAULT NULL,
  account_subject_id VARCHAR(64) DEFAULT NULL,
  balance_direction VARCHAR(1) DEFAULT NULL,
  amount DECIMAL(18,2) DEFAULT NULL,
  assist_subject_office_id VARCHAR(64) DEFAULT NULL,
  assist_subject_user_id VARCHAR(64) DEFAULT NULL,
  assist_subject_project_id VARCHAR(64) DEFAULT NULL,
  assist_subject_bp_id VARCHAR(64) DEFAULT NULL,
  assist_subject_fs_id VARCHAR(64) DEFAULT NULL,
  assist_subject_pay_type VARCHAR(64) DEFAULT NULL,
  assist_subject_ms_id VARCHAR(64) DEFAULT NULL,
  assist_subject_ms_name VARCHAR(64) DEFAULT NULL,
  assist_subject_exp_nature VARCHAR(64) DEFAULT NULL,
  assist_subject_receive_id VARCHAR(64) DEFAULT NULL,
  assist_subject_pc_id VARCHAR(64) DEFAULT NULL,
  assist_subject_gov_ec_id VARCHAR(64) DEFAULT NULL,
  assist_duty_class_id VARCHAR(64) DEFAULT NULL,
  assist_subject_ext1 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext2 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext3 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext4 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext5 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext6 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext7 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext8 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext9 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext10 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext11 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext12 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext13 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext14 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext15 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext16 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext17 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext18 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext19 VARCHAR(64) DEFAULT NULL,
  assist_subject_ext20 VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS sys_dict;
CREATE TABLE sys_dict (
  id VARCHAR(64) NOT NULL,
  value VARCHAR(100) DEFAULT NULL,
  label VARCHAR(100) DEFAULT NULL,
  type VARCHAR(100) DEFAULT NULL,
  description VARCHAR(255) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS sys_office;
CREATE TABLE sys_office (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  parent_id VARCHAR(64) DEFAULT NULL,
  parent_ids VARCHAR(2000) DEFAULT NULL,
  leaf_flag VARCHAR(1) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS sys_user;
CREATE TABLE sys_user (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  office_id VARCHAR(64) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_project;
CREATE TABLE rcm_project (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  category_id VARCHAR(64) DEFAULT NULL,
  expense_nature VARCHAR(64) DEFAULT NULL,
  function_subject_id VARCHAR(64) DEFAULT NULL,
  office_id VARCHAR(64) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_project_money;
CREATE TABLE rcm_project_money (
  id VARCHAR(64) NOT NULL,
  project_id VARCHAR(64) DEFAULT NULL,
  money_source_id VARCHAR(64) DEFAULT NULL,
  year VARCHAR(4) DEFAULT NULL,
  amount DECIMAL(18,2) DEFAULT NULL,
  adjust_amount DECIMAL(18,2) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_project_category;
CREATE TABLE rcm_project_category (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  parent_id VARCHAR(64) DEFAULT NULL,
  parent_ids VARCHAR(2000) DEFAULT NULL,
  leaf_flag VARCHAR(1) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_config_off_economic_class;
CREATE TABLE rcm_config_off_economic_class (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  parent_id VARCHAR(64) DEFAULT NULL,
  parent_ids VARCHAR(2000) DEFAULT NULL,
  leaf_flag VARCHAR(1) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_config_budget_project;
CREATE TABLE rcm_config_budget_project (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  parent_id VARCHAR(64) DEFAULT NULL,
  parent_ids VARCHAR(2000) DEFAULT NULL,
  leaf_flag VARCHAR(1) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_config_function_subject;
CREATE TABLE rcm_config_function_subject (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  parent_id VARCHAR(64) DEFAULT NULL,
  parent_ids VARCHAR(2000) DEFAULT NULL,
  leaf_flag VARCHAR(1) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_config_money_source;
CREATE TABLE rcm_config_money_source (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  two_level VARCHAR(64) DEFAULT NULL,
  parent_id VARCHAR(64) DEFAULT NULL,
  parent_ids VARCHAR(2000) DEFAULT NULL,
  leaf_flag VARCHAR(1) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_config_receive;
CREATE TABLE rcm_config_receive (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_config_gov_economic_class;
CREATE TABLE rcm_config_gov_economic_class (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  parent_id VARCHAR(64) DEFAULT NULL,
  parent_ids VARCHAR(2000) DEFAULT NULL,
  leaf_flag VARCHAR(1) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_config_duty_class;
CREATE TABLE rcm_config_duty_class (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  parent_id VARCHAR(64) DEFAULT NULL,
  parent_ids VARCHAR(2000) DEFAULT NULL,
  leaf_flag VARCHAR(1) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Custom assist types (code such as ASS1) and their items.
DROP TABLE IF EXISTS rcm_voucher_custom_ass_sub;
CREATE TABLE rcm_voucher_custom_ass_sub (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rcm_voucher_custom_ass_sub_dtl;
CREATE TABLE rcm_voucher_custom_ass_sub_dtl (
  id VARCHAR(64) NOT NULL,
  code VARCHAR(64) DEFAULT NULL,
  name VARCHAR(255) DEFAULT NULL,
  custom_subject_id VARCHAR(64) DEFAULT NULL,
  parent_id VARCHAR(64) DEFAULT NULL,
  parent_ids VARCHAR(2000) DEFAULT NULL,
  leaf_flag VARCHAR(1) DEFAULT NULL,
  account_suit_id VARCHAR(64) DEFAULT NULL,
  del_flag VARCHAR(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
