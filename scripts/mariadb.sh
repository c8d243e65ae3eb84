#!/usr/bin/env bash
# Starts a private MariaDB for the plug-in and (re)loads its schema.
#
# Runs as root on Debian 12. Installs mariadb-server and mariadb-client from the Debian
# packages when the server is missing, keeps its own data folder, starts the server on
# 127.0.0.1 if it is not already answering, creates database final_accounts and user fa
# (password fa), then loads src/main/resources/com/fr/plugin/db/schema.sql. Loading the
# schema drops and re-creates every table, so each run leaves an empty database.
#
# Safe to run again. Settings:
#   FA_DB_DIR   data folder (default /tmp/final-accounts-db)
#   FA_DB_PORT  TCP port    (default 3307)
#
# JDBC: jdbc:mariadb://127.0.0.1:3307/final_accounts  user fa  password fa
set -euo pipefail

REPO="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
SCHEMA="$REPO/src/main/resources/com/fr/plugin/db/schema.sql"
DB_DIR="${FA_DB_DIR:-/tmp/final-accounts-db}"
DB_PORT="${FA_DB_PORT:-3307}"
DATA="$DB_DIR/data"
SOCK="$DB_DIR/mysqld.sock"
LOG="$DB_DIR/mysqld.log"
PID_FILE="$DB_DIR/mysqld.pid"

fail() {
    echo "mariadb.sh: $*" >&2
    exit 1
}

find_cmd() {
    local name
    for name in "$@"; do
        if command -v "$name" >/dev/null 2>&1; then
            command -v "$name"
            return 0
        fi
        if [ -x "/usr/sbin/$name" ]; then
            echo "/usr/sbin/$name"
            return 0
        fi
    done
    return 1
}

[ -f "$SCHEMA" ] || fail "schema not found: $SCHEMA"

# 1. Install the server and client when missing.
if ! find_cmd mariadbd mysqld >/dev/null || ! find_cmd mariadb mysql >/dev/null; then
    [ "$(id -u)" = "0" ] || fail "MariaDB is not installed and this is not root"
    echo "Installing mariadb-server and mariadb-client ..."
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server mariadb-client
fi
SERVER="$(find_cmd mariadbd mysqld)" || fail "mariadbd not found after install"
CLIENT="$(find_cmd mariadb mysql)" || fail "mariadb client not found after install"
ADMIN="$(find_cmd mariadb-admin mysqladmin)" || fail "mariadb-admin not found after install"
INSTALL_DB="$(find_cmd mariadb-install-db mysql_install_db)" || fail "mariadb-install-db not found after install"

answering() {
    "$ADMIN" --no-defaults --protocol=socket --socket="$SOCK" -uroot ping >/dev/null 2>&1
}

# 2. Initialise the data folder when empty.
mkdir -p "$DATA"
if [ ! -d "$DATA/mysql" ]; then
    echo "Initialising $DATA ..."
    "$INSTALL_DB" --no-defaults --datadir="$DATA" --user=root \
        --auth-root-authentication-method=socket --skip-test-db >"$DB_DIR/install-db.log" 2>&1 \
        || fail "mariadb-install-db failed, see $DB_DIR/install-db.log"
fi

# 3. Start the server unless it already answers.
if ! answering; then
    echo "Starting mariadbd on 127.0.0.1:$DB_PORT (log $LOG) ..."
    setsid "$SERVER" --no-defaults \
        --datadir="$DATA" \
        --socket="$SOCK" \
        --pid-file="$PID_FILE" \
        --port="$DB_PORT" \
        --bind-address=127.0.0.1 \
        --lower_case_table_names=1 \
        --character-set-server=utf8mb4 \
        --collation-server=utf8mb4_general_ci \
        --user=root \
        --log-error="$LOG" \
        </dev/null >>"$LOG" 2>&1 &
    server_pid=$!
    waited=0
    until answering; do
        if ! kill -0 "$server_pid" 2>/dev/null; then
            tail -n 20 "$LOG" >&2 || true
            fail "mariadbd exited during start-up, see $LOG"
        fi
        if [ "$waited" -ge 120 ]; then
            tail -n 20 "$LOG" >&2 || true
            fail "mariadbd did not answer within 60 s, see $LOG"
        fi
        sleep 0.5
        waited=$((waited + 1))
    done
fi

# 4. Database, user and schema.
"$CLIENT" --no-defaults --protocol=socket --socket="$SOCK" -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS final_accounts CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'fa'@'localhost' IDENTIFIED BY 'fa';
CREATE USER IF NOT EXISTS 'fa'@'127.0.0.1' IDENTIFIED BY 'fa';
ALTER USER 'fa'@'localhost' IDENTIFIED BY 'fa';
ALTER USER 'fa'@'127.0.0.1' IDENTIFIED BY 'fa';
GRANT ALL PRIVILEGES ON final_accounts.* TO 'fa'@'localhost';
GRANT ALL PRIVILEGES ON final_accounts.* TO 'fa'@'127.0.0.1';
SQL
"$CLIENT" --no-defaults --protocol=socket --socket="$SOCK" -uroot \
    --default-character-set=utf8mb4 final_accounts <"$SCHEMA" \
    || fail "loading $SCHEMA failed"

echo "MariaDB runs on 127.0.0.1:$DB_PORT (socket $SOCK, data $DATA): jdbc:mariadb://127.0.0.1:$DB_PORT/final_accounts user fa password fa"
