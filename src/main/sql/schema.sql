-- The database behind the app's web service: the tables and columns the app's SQL names
-- (SQL Server dialect, plain types), and the version row MainActivity checks (Utility.ver).

create table version_table (
    version varchar(50),
    message nvarchar(500)
);

create table user_table (
    ulevel varchar(50),
    dist_code varchar(50),
    block_code varchar(50),
    panchayat_code varchar(50),
    banksakhi_id varchar(100) primary key,
    password nvarchar(100),
    mobile varchar(50),
    user_name nvarchar(200),
    activation_date varchar(50),
    bank_id varchar(50),
    link_branch nvarchar(200),
    device_id varchar(200),
    banksakhi_image nvarchar(max),
    lat_value varchar(50),
    long_value varchar(50),
    address nvarchar(1000),
    active int,
    creation_date datetime
);

create table m_district (
    DISTRICT_ID varchar(50),
    DISTRICT_NAME nvarchar(200)
);

create table m_block (
    BLOCK_ID varchar(50),
    DISTRICT_ID varchar(50),
    BLOCK_NAME nvarchar(200)
);

create table m_panchayat (
    PANCHAYAT_ID varchar(50),
    BLOCK_ID varchar(50),
    PANCHAYAT_NAME nvarchar(200)
);

create table m_bank (
    BANK_ID varchar(50),
    BANK_FULL_NAME nvarchar(200)
);

create table m_bank_sakhi (
    agentid varchar(50),
    name nvarchar(200),
    dateofactivation varchar(50)
);

-- entry_page reads "select *" by position: keep the column order
create table banksakhi_data (
    sl_no int identity(1,1),
    dist_code varchar(50),
    block_code varchar(50),
    panch_code varchar(50),
    member_type varchar(50),
    acc_opened varchar(50),
    deposit_success_cnt varchar(50),
    deposite_success_amt varchar(50),
    withdrawal_success_cnt varchar(50),
    withdrawal_success_amt varchar(50),
    imps_success_cnt varchar(50),
    imps_success_amt varchar(50),
    fund_transfer_success_cnt varchar(50),
    fund_transfer_success_amt varchar(50),
    rd_success_cnt varchar(50),
    rd_success_amt varchar(50),
    fd_success_cnt varchar(50),
    fd_success_amt varchar(50),
    pmjjby_number varchar(50),
    pmsby_number varchar(50),
    apy_number varchar(50),
    entry_by varchar(100),
    entry_date_time datetime,
    entry_date datetime
);

create table baseline_survey_entry_table (
    dist_id varchar(50),
    block_id varchar(50),
    panchayat_id varchar(50),
    entry_by nvarchar(200),
    bank_id varchar(50),
    qn1 nvarchar(500),
    qn2 nvarchar(500),
    qn3 nvarchar(500),
    qn4 nvarchar(500),
    qn5 varchar(10),
    qn6 nvarchar(500),
    qn7 nvarchar(500),
    qn8_opt1 varchar(10),
    qn8_opt2 varchar(10),
    qn8_opt3 varchar(10),
    qn8_opt4 varchar(10),
    qn9 varchar(10),
    qn10 varchar(10),
    entry_date datetime,
    lat_val varchar(50),
    long_val varchar(50),
    entry_location nvarchar(1000)
);

insert into version_table (version, message)
values ('ver 1.2', 'A new version of the app is available. Please update.');
