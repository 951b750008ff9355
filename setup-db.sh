#!/usr/bin/env bash
# Creates the nhs role and database on the local PostgreSQL (as its postgres account) and loads
# the schema with its seed, replacing whatever the database held. Run as root or as a user that may sudo to postgres.
set -euo pipefail
cd "$(dirname "$0")"
PASSWORD="${1:-nhs}"
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else sudo -u postgres "$@"; fi; }
as_postgres psql -v ON_ERROR_STOP=1 -q -v pwd="$PASSWORD" <<'SQL'
SELECT 'CREATE ROLE nhs LOGIN' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'nhs')\gexec
ALTER ROLE nhs PASSWORD :'pwd';
SELECT 'CREATE DATABASE nhs OWNER nhs ENCODING ''UTF8''' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'nhs')\gexec
SQL
PGPASSWORD="$PASSWORD" PGOPTIONS="--client-min-messages=warning" psql -v ON_ERROR_STOP=1 -q -h localhost -U nhs -d nhs -c "DROP SCHEMA IF EXISTS public CASCADE" -c "CREATE SCHEMA public" -f 001_common/src/main/resources/sql/nhs-schema.sql
